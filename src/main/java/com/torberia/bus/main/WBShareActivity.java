/*
 * Inherits all behaviour from WBShareCallBackActivity unchanged, giving this package its own
 * concrete activity class.
 */
package com.torberia.bus.main;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
