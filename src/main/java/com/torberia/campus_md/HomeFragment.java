/*
 * Builds the home screen as a vertical list of cards whose types and order come from a stored
 * string of digit characters, one per card. initHomeCards turns each digit into a card object kept
 * in cards and a view added to cardsLayout at the same index, so later lookups by type rely on
 * that alignment. Clicks from the cards land in onClick, which opens the matching feature
 * activity. Results return to onActivityResult, which tells the affected card to reload through
 * onDismiss. The reorder menu item swaps this fragment for ReorderFragment, sharing each card view
 * as a transition element on Lollipop and above.
 */
package com.torberia.campus_md;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.card.GradesCard;
import com.torberia.campus_md.card.LibraryCard;
import com.torberia.campus_md.card.PowerCard;
import com.torberia.campus_md.card.ReadingCard;
import com.torberia.campus_md.card.ScheduleCard;
import com.torberia.campus_md.card.TicTokCard;
import com.torberia.campus_md.card.WelcomeCard;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.grades.GradesHomeActivity;
import com.torberia.grades.lock.LockActivity;
import com.torberia.grades.util.ScoreCache;
import com.torberia.library.LibraryHomeActivity;
import com.torberia.power.PowerHomeActivity;
import com.torberia.schedule.ScheduleHomeActivity;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final int INITIAL_CARD_COUNT = 3;
    private static final int MAX_CARD_COUNT = 4;

    /**
     * Public because HomeRefreshListener reads its child count; initHomeCards adds one card view
     * here per order character.
     */
    public DragLinearLayout cardsLayout;
    SwipeRefreshLayout refreshLayout;

    /**
     * Card objects in the same order as the characters of cardOrder, so entry i belongs to the
     * i-th character.
     */
    ArrayList<ClickCallback> cards;
    private AppPreferences orderStore;
    /**
     * Snapshot of the stored order taken when the cards are built. getCard searches this copy
     * rather than the live preference, so indices match cards.
     */
    private String cardOrder;

    /**
     * Returns a new instance of this fragment.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        //initial the root view or parent view
        cardsLayout = (DragLinearLayout) rootView.findViewById(R.id.home_cards_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.homeRefreshLayout);

        // Seven slots, one for each card type character that initHomeCards recognizes, '0' through
        // '6'.
        cards = new ArrayList<>(7);
        orderStore = new AppPreferences(getActivity());

        // Fills cards and cardsLayout; both stay empty until this returns.
        initHomeCards(inflater);

        // Without this, menu selections are not routed to onOptionsItemSelected below.
        setHasOptionsMenu(true);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new HomeRefreshListener(this));

        return rootView;
    }

    private void initHomeCards(LayoutInflater inflater) {
        // Copies the stored char array into a String. Each character selects one card, so "0153"
        // yields welcome, schedule, power and grades from top to bottom.
        this.cardOrder = new String(this.orderStore.getCardsOrder());// record the cards order
        LinearLayout.LayoutParams layoutPa =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        Log.e("campus_MD", "initHomeCards order:" + cardOrder);

        for (char cardType : this.cardOrder.toCharArray()) {
            BusCard card = null;
            switch (cardType) {
                case '1': {
                    ScheduleCard scheduleCard =
                            new ScheduleCard(getActivity(), inflater, this);
                    card = scheduleCard.cardView;
                    cards.add(scheduleCard);
                    break;
                }
                case '5': {
                    PowerCard powerCard = new PowerCard(getActivity(), inflater, this);
                    cards.add(powerCard);
                    card = powerCard.cardView;
                    break;
                }
                case '2': {
                    // The TicTokCard is the only card built with null instead of this fragment as
                    // its third argument.
                    TicTokCard ticTokCard = new TicTokCard(getActivity(), inflater, null);
                    card = ticTokCard.card;
                    cards.add(ticTokCard);
                    break;
                }
                case '3': {
                    GradesCard gradesCard = new GradesCard(getActivity(), inflater, this);
                    card = gradesCard.cardView;
                    cards.add(gradesCard);
                    break;
                }
                case '0': {
                    WelcomeCard welcomeCard = new WelcomeCard(getActivity(), inflater, this);
                    card = welcomeCard.card;
                    cards.add(welcomeCard);
                    break;
                }
                case '6': {
                    ReadingCard readingCard = new ReadingCard(getActivity(), inflater, this);
                    card = readingCard.cardView;
                    cards.add(readingCard);
                    break;
                }
                case '4': {
                    LibraryCard libraryCard = new LibraryCard(getActivity(), inflater, this);
                    card = libraryCard.cardView;
                    cards.add(libraryCard);
                    break;
                }
                default:
                    break;
            }
            // Stored on the view because onOptionsItemSelected later reads it back from each child
            // to name the shared element.
            card.cardType = cardType;
            if (Build.VERSION.SDK_INT >= 21) {
                // Uses the same "reorder_" plus type name that ReorderFragment.createCard gives
                // its tiles, which lets the transition pair the two views of one card type.
                card.setTransitionName("reorder_" + cardType);
            }

            // One LayoutParams object is reused for every card, with 5 dp converted to pixels as
            // the margin on all four sides.
            int px = DisplayUtils.dpToPx(getActivity(), 5);
            layoutPa.setMargins(px, px, px, px);
            this.cardsLayout.addView(card, layoutPa);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While a refresh is running, every item goes to the default handling, so reordering
        // cannot start in the middle of a refresh.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            // Flips BusSquare.inReorderMode (false == x is the negation of x) before switching to
            // ReorderFragment.
            case R.id.main_menu_reorder: {
                ((BusSquare) getActivity()).inReorderMode =
                        false == ((BusSquare) getActivity()).inReorderMode;

                ReorderFragment fragment = ReorderFragment.newInstance();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Below Lollipop, the fragment is swapped with no transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Transition moveTransition =
                            TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.move);

                    Transition slide = TransitionInflater.from(getActivity())
                            .inflateTransition(android.R.transition.slide_bottom);

                    // This fragment slides out toward the bottom while ReorderFragment slides in
                    // and its shared tiles move from the cards' current positions.
                    this.setExitTransition(slide);
                    fragment.setSharedElementEnterTransition(moveTransition);   //set the shared element enter transition
                    fragment.setEnterTransition(slide);

                    //add shared elements
                    BusCard card = null;
                    // Every child of cardsLayout is a BusCard, and each is shared under the name
                    // its type gave it in initHomeCards.
                    for (int i = 0; i < this.cardsLayout.getChildCount(); i++) {
                        card = (BusCard) cardsLayout.getChildAt(i);
                        transaction.addSharedElement(card,
                                "reorder_" + card.cardType);
                    }

                    Log.e("campusMD", ">api.21 add transition");
                }

                // Replaces whatever occupies R.id.container under the tag "reorderFragment"; the
                // method then returns true to mark the item handled.
                transaction.replace(R.id.container, fragment, "reorderFragment")
                        .commit();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Reads the live stored order, not the cardOrder snapshot.
        String order = new String(orderStore.getCardsOrder());

        // Defaults to an empty string because a switch on a null String throws
        // NullPointerException.
        String tag = "";
        if (v.getTag() != null) {
            tag = v.getTag().toString();
        }
        switch (tag) {
            case "0":
                // Tag "0" always goes to the first entry of cards.
                cards.get(0).onViewClick(v);
                break;
            case "6":
                // Tag "6" goes to the card at the position of '6' in the stored order; for
                // example, order "0613" gives index 1.
                cards.get(order.indexOf('6')).onViewClick(v);
            default:
                break;
        }

        // Apart from the tag, the view id decides which activity opens. The request codes used
        // here are the ones matched in onActivityResult.
        final Intent it = new Intent();
        switch (v.getId()) {
            case R.id.card_power:
                it.setClass(getActivity(), PowerHomeActivity.class);
                startActivityForResult(it, 0);
                break;
            case R.id.card_grade:
                ScoreCache scoreCache = new ScoreCache(getActivity());
                // A non-empty lock key sends the user through LockActivity, started without a
                // result; otherwise grades open with request code 8.
                if (!scoreCache.getLockKey().equals("")) {
                    it.setClass(getActivity(), LockActivity.class);
                    it.putExtra("fromBusSquare", true);
                    startActivity(it);
                } else {
                    it.setClass(getActivity(), GradesHomeActivity.class);
                    startActivityForResult(it, 8);
                }
                Log.e("campus_MD", "grades card pressed");
                break;
            case R.id.card_schedule:
                it.setClass(getActivity(), ScheduleHomeActivity.class);
                startActivityForResult(it, 2);
                Log.e("campus_MD", "schedule card pressed");
                break;
            case R.id.card_welcome:
                final Intent modifyMessageIt =
                        new Intent(getActivity(), WelcomeMessageActivity.class);
                // Passes the current slogan to the editor; its result returns under request code
                // 4.
                modifyMessageIt.putExtra("welcome_message", orderStore.getSlogan());
                startActivityForResult(modifyMessageIt,
                        4);
                break;
            case R.id.card_library:
                Log.e("campus_MD", "library card pressed");

                it.setClass(getActivity(), LibraryHomeActivity.class);
                // Library opens without a result, so no card reload follows it.
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("campus_MD", "PlaceHolderFragment.onActivityResult");
        // Each request code is paired with one result code, and only that pair makes the matching
        // card reload via onDismiss. The pairs are schedule 2/3, power 0/1, grades 1/3 or 8/8, and
        // welcome 4/0.
        switch (requestCode) {
            case 2: {   //课表
                if (resultCode == 3) {
                    //call schedule dismiss() in schedule card
                    getCard('1').onDismiss();
                    Log.d("campus_MD", "加载了课表数据");
                } else
                    Log.d("campus_MD", "未加载了课表数据");
                break;
            }
            case 0: {

                if (resultCode == 1) {
                    getCard('5').onDismiss();
                    Log.d("campus_MD", "修改了宿舍");
                }
                break;
            }
            case 1: {
                if (resultCode == 3) {
                    getCard('3').onDismiss();
                }
                break;
            }
            case 8: {
                if (resultCode == 8) {
                    getCard('3').onDismiss();
                }
                break;
            }
            case 4: {
                DialogUtils.debug("MODIFY_WELCOME_MESSAGE:" + resultCode);
                if (resultCode == 0) {
                    getCard('0').onDismiss();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps a type character to its card through its index in cardOrder. With cardOrder "0153", '5'
     * gives index 2, the PowerCard appended third. A type missing from cardOrder gives a card that
     * does nothing.
     */
    private ClickCallback getCard(char cardType) {
        int index = cardOrder.indexOf(cardType);
        return index >= 0 ? cards.get(index) : new ClickCallback() {
            public void onViewClick(View view) {}
            public void onDismiss() {}
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking pairs onPageStart here with onPageEnd in onPause under the same name.
        MobclickAgent.onPageStart("PlaceholderFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PlaceholderFragment");
    }
}
