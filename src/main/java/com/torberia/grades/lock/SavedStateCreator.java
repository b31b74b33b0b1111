/*
 * Parcelable.Creator that rebuilds JwcLockPatternView.SavedState from a Parcel and creates arrays
 * of it. The untyped createFromParcel and newArray overrides just delegate to the typed helper
 * methods.
 */
package com.torberia.grades.lock;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

    public SavedStateCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return parseSavedState(parcel);
    }

    public JwcLockPatternView.SavedState parseSavedState(Parcel parcel)
    {
        return new JwcLockPatternView.SavedState(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newSavedStateArray(i);
    }

    public JwcLockPatternView.SavedState[] newSavedStateArray(int i)
    {
        return new JwcLockPatternView.SavedState[i];
    }
}
