/*
 * Shows one coloured, labelled tile per card type in the stored order and lets the user drag tiles
 * into a new order. Tiles are built from the char array read in onCreate. The done menu item walks
 * the tiles from top to bottom, saves their types as the new order string and reports it as an
 * analytics event. On Lollipop and above it then swaps back to the activity's home fragment,
 * pairing each tile with the home card of the same type through the shared "reorder_" transition
 * names.
 */
package com.torberia.campus_md;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.card.ReorderCard;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.mainlogin.StuInfoStore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReorderFragment extends Fragment {

    private DragLinearLayout reorderLayout;

    /**
     * Only read by notifyInteraction and cleared in onDetach.
     */
    private ReorderFragmentListener listener;

    /**
     * Card type characters read from preferences in onCreate, so onCreateView can lay out the
     * tiles in the saved order.
     */
    private char[] order;

    public static ReorderFragment newInstance() {
        // The arguments bundle is attached but left empty.
        ReorderFragment fragment = new ReorderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ReorderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences appPreferences = new AppPreferences(getActivity());
        this.order = appPreferences.getCardsOrder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reorder, container, false);

        reorderLayout = (DragLinearLayout) rootView.findViewById(R.id.home_cards_reorder_list);

        LinearLayout.LayoutParams layoutPa =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
        int px = DisplayUtils.dpToPx(getActivity(), 5);
        // Vertical margins only, 5 dp converted to pixels; tiles span the full width.
        layoutPa.setMargins(0, px, 0, px);
        Log.e("campus_MD", "ReorderFragment card margins:px:" + px + "px/2=" + (px / 3));

        // every card except the welcome card can be dragged
        for (char order : this.order) {
            // Only the ReorderCard's inner card view is added, and its cardType is what saveOrder
            // reads back later.
            BusCard card = this.createCard(order, inflater).card;

            reorderLayout.addView(card, layoutPa);
            // Tiles of type '0' skip this call; every other tile is passed to setViewDraggable as both arguments.
            if (order != '0') {
                reorderLayout.setViewDraggable(card, card);
            }
        }

        //notify fragment,the fragment has its menu item.
        //then',the onCreateOptionsMenu() will be called.
        setHasOptionsMenu(true);

        return rootView;
    }

    private ReorderCard createCard(char order, LayoutInflater inflater) {
        // An unknown character falls to default and yields an uncoloured, unlabelled tile that
        // still receives its type and transition name.
        ReorderCard card = new ReorderCard(getActivity(), inflater);
        switch (order) {
            case '1':
                card.setCardColor(170, 209, 113);
                card.setText("课表");
                card.setIconResource(R.drawable.icon_reorder_schedule);
                break;
            case '4':
                card.setCardColor(86, 184, 164);
                card.setText("图书馆");
                card.setIconResource(R.drawable.icon_reorder_library);
                break;
            case '3':
                card.setCardColor(114, 202, 145);
                card.setText("成绩");
                card.setIconResource(R.drawable.icon_reorder_grades);
                break;
            case '6':
                card.setCardColor(237, 157, 129);
                card.setText("新鲜事");
                card.setIconResource(R.drawable.icon_reorder_reading);
                break;
            case '2':
                card.setCardColor(201, 117, 157);
                card.setText("倒计时");
                card.setIconResource(R.drawable.icon_reorder_tictok);
                break;
            case '5':
                card.setCardColor(96, 191, 216);
                card.setText("电费");
                card.setIconResource(R.drawable.icon_reorder_power);
                break;
            case '0':
                card.setText("欢迎卡片");
                card.setCardColor(163, 230, 242);
                card.setIconResource(R.drawable.icon_reorder_welcome);
                // Only the welcome tile shows the fixed icon, matching the tile that onCreateView
                // does not pass to setViewDraggable.
                card.setFixedIconVisible(true);
                break;
            default:
                break;
        }

        // The tag that saveOrder reads to rebuild the order string.
        card.card.cardType = order;

        if (Build.VERSION.SDK_INT >= 21) {
            // Must equal the name HomeFragment gives its card of the same type, or the shared
            // transition cannot pair them.
            card.card.setTransitionName("reorder_" + order);
        }

        return card;
    }

    /**
     * @return return the cardOrder string
     */
    public String saveOrder() {
        // Appends each child's cardType in layout order, so tiles for welcome, power and schedule
        // give "051".
        String order = "";
        int count = this.reorderLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            order += ((BusCard) reorderLayout.getChildAt(i)).cardType;
        }
        AppPreferences appPreferences = new AppPreferences(getActivity());
        // Saved here so the next HomeFragment builds its cards in the new order.
        appPreferences.setCardsOrder(order);

        Log.e("campus_MD", "onReorderDone:" + order);

        //record the cards order
        Map<String, String> cardOrder = new HashMap<String, String>();
        //uid
        StuInfoStore infoStore = new StuInfoStore(getActivity());
        // The event carries the student's card number, the new order and the current time.
        cardOrder.put("uid", infoStore.getStuInfo().getCardno());
        //order
        cardOrder.put("order", order);
        //date
        cardOrder.put("date", new Date().toString());
        MobclickAgent.onEvent(getActivity(), "card_order", cardOrder);

        return order;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.order_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home_order_done:
                // The order is saved on every API level, but only Lollipop and above navigate back
                // from here.
                final String order = saveOrder();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    returnToHomeWithTransition(order);
                }
                Log.e("campus_MD", "onReorderDone:" + order);
                break;
            default:
                break;
        }
        // Even after handling done, the result comes from super rather than a plain true.
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void returnToHomeWithTransition(String order) {
        Transition moveTransition =
                TransitionInflater.from(getActivity())
                        .inflateTransition(android.R.transition.move);
        Transition slide = TransitionInflater.from(getActivity())
                .inflateTransition(android.R.transition.slide_bottom);

        final BusSquare activity = (BusSquare) getActivity();
        // Creates a home fragment if the activity holds none, so there is always one to return to.
        if (activity.placeholderFragment == null) {
            activity.placeholderFragment = HomeFragment.newInstance();
            Log.e("campusMD", "placeholder fragment is null in reorder");
        }

        // Tiles move toward their home positions while the home fragment slides in from the
        // bottom.
        this.setExitTransition(moveTransition);
        activity
                .placeholderFragment
                .setEnterTransition(slide);

        activity.placeholderFragment
                .setSharedElementEnterTransition(moveTransition);

        //replace fragment
        FragmentTransaction transaction =
                getFragmentManager().beginTransaction();

        //add shared elements
        View card = null;
        // Shares every tile. Child i is named from order.charAt(i), which matches
        // because saveOrder built order from these same children in this sequence.
        for (int i = 0; i < order.length(); i++) {
            card = reorderLayout.getChildAt(i);
            transaction.addSharedElement(card,
                    "reorder_" + order.charAt(i));
        }
        // Replaces this fragment in R.id.container; no back-stack entry is added.
        transaction.replace(R.id.container, activity.placeholderFragment)
                .commit();

        Log.e("campusMD", "api>21 add transition in reorder mode");
    }

    public void notifyInteraction(Uri uri) {
        // Does nothing while listener is null.
        if (this.listener != null) {
            this.listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, notifyInteraction does nothing.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("ReorderFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReorderFragment");
    }

    /**
     * Receives the URIs that notifyInteraction forwards.
     */
    public interface ReorderFragmentListener {
        public void onFragmentInteraction(Uri uri);
    }

}
