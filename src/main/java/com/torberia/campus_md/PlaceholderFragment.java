/*
 * Builds the home screen as a vertical list of cards whose order comes from a string of type
 * characters read from CookieFlagStore, and keeps each card's controller in `cards` at the same
 * index as its view in `cardsList`. Every card is created with this fragment as its click
 * listener, so onClick either hands a tap back to the card's controller or starts the matching
 * activity. onActivityResult then refreshes the card whose screen returned. Swipe-to-refresh asks
 * every card to refresh itself, and the reorder menu item swaps in ReorderFragment with
 * shared-element transitions keyed by "reorder_" plus the card type.
 */
package com.torberia.campus_md;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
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
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.card.GradesCard;
import com.torberia.campus_md.card.LibraryCard;
import com.torberia.campus_md.card.PowerCard;
import com.torberia.campus_md.card.ReadingCard;
import com.torberia.campus_md.card.ScheduleCard;
import com.torberia.campus_md.card.TicTokCard;
import com.torberia.campus_md.card.WelcomeCard;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.countdown.CountDownActivity;
import com.torberia.grades.GradesHomeActivity;
import com.torberia.grades.lock.AuthenticationManager;
import com.torberia.jwcdata.core.JwcDataHelper;
import com.torberia.library.LibraryHomeActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.power.PowerHomeActivity;
import com.torberia.schedule.util.ScheduleSettings;

import java.net.URLDecoder;
import java.util.ArrayList;

import team.itoken.schedule.ScheduleMainActivity;

/**
 * Home card host: it acts as the shared click listener for all cards, and its host activity must
 * be a BusSquare for the reorder menu to work.
 */
public class PlaceholderFragment extends Fragment implements View.OnClickListener {
    private static final int REQUEST_GRADES = 3;
    /**
     * Request code for the countdown screen; onActivityResult matches it and refreshes
     * the countdown card whatever the result code is.
     */
    public static final int REQUEST_COUNTDOWN = 7;
    private static final int REQUEST_WELCOME_MESSAGE = 4;

    /**
     * Holds the BusCard views in the saved order; child i belongs to cards.get(i), and the refresh
     * loop and the reorder transition both rely on that pairing.
     */
    public DragLinearLayout cardsList;
    private ScheduleSettings scheduleStore;
    private CookieFlagStore orderStore;
    /**
     * Snapshot of the order taken in initHomeCards; getCard looks indexes up in it, while onClick
     * reads the store again on every tap.
     */
    private String cardOrder;
    /**
     * Card controllers, appended in exactly the order their views are added to cardsList.
     */
    private ArrayList<ClickCallback> cards;
    /**
     * Set before an activity is started so that a second tap is ignored until onResume clears it.
     */
    private boolean launching=false;//屏蔽重复启动Activity


    private SwipeRefreshLayout refreshLayout;//刷新布局

    public PlaceholderFragment() {
    }

    public static PlaceholderFragment newInstance() {
        PlaceholderFragment fragment = new PlaceholderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        cardsList = (DragLinearLayout) rootView.findViewById(R.id.home_cards_list);
        refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.homeRefreshLayout);
        // Initiate cards
        cards=new ArrayList<>(7);
        orderStore=new CookieFlagStore(getActivity());
        scheduleStore=new ScheduleSettings(getActivity());
        // Both stores must exist before this call, because initHomeCards reads the order from
        // orderStore.
        initHomeCards(inflater);
        // Setup options menu
        setHasOptionsMenu(true);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loops over the view count but indexes the controller list, which works only
                // because the two are built in lockstep.
                for (int i=0;i<cardsList.getChildCount();i++){
                    //每张卡片自己负责刷新
                    cards.get(i).onDismiss();
                }
                // The spinner is hidden after a fixed 1500 ms on the main thread, whether or not
                // the cards have finished refreshing.
                new Handler().postDelayed(new Runnable() {//延时关闭刷新，体验更好
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);}});
        return rootView;
    }

    /**
     *  按保存的顺序初始化卡片
     */

    private void initHomeCards(LayoutInflater inflater ) {

        // The stored order is copied into a String so that indexOf can map a type to its position;
        // for example, "0315" puts the welcome card at index 0 and the power card at index 3.
        cardOrder = new String(orderStore.getCardsOrder());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);//匹配父布局

        Log.e("campus_MD","initHomeCards order:"+cardOrder);
        // Each character picks one card type. For "0315" this builds the welcome, grades, schedule
        // and power cards in that order, so cards.get(1) is the GradesCard.
        for (char type : cardOrder.toCharArray()) {
            BusCard card = null;
            switch (type) {
                case '0':
                    WelcomeCard welcomeCard = new WelcomeCard(getActivity(), inflater, this);//this(fragment) instanceof OnClickListener
                    card = welcomeCard.card;
                    cards.add(welcomeCard);
                    break;
                case '1':
                    ScheduleCard scheduleCard = new ScheduleCard(getActivity(), inflater,this);
                    card=scheduleCard.cardView;
                    cards.add(scheduleCard);
                    break;
                case '2':
                    TicTokCard countdownCard = new TicTokCard(getActivity(), inflater,this);
                    card=countdownCard.card;
                    cards.add(countdownCard);
                    break;
                case '3':
                    GradesCard gradesCard = new GradesCard(getActivity(), inflater,this);
                    card=gradesCard.cardView;
                    cards.add(gradesCard);
                    break;
                case '4':
                    LibraryCard libraryCard = new LibraryCard(getActivity(), inflater,this);
                    card=libraryCard.cardView;
                    cards.add(libraryCard);
                    break;
                case '6':
                    ReadingCard readingCard = new ReadingCard(getActivity(), inflater,this);
                    card=readingCard.cardView;
                    cards.add(readingCard);
                    break;
                case '5':
                    PowerCard powerCard = new PowerCard(getActivity(), inflater,this);
                    cards.add(powerCard);
                    card=powerCard.cardView;
                    break;
                default:
                    break;
            }
            // The type tag and the "reorder_" transition name are what let ReorderFragment's rows
            // and these views be paired during the reorder transition.
            card.cardType = type;//type标识符
            if (Build.VERSION.SDK_INT >= 21) {
                card.setTransitionName("reorder_" + type);
            }

            int margin = DisplayUtils.dpToPx(getActivity(), 5.0F);
            lp.setMargins(margin, margin, margin, margin);
            cardsList.addView(card, lp);//新增子控件
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While a swipe refresh is running, menu items are passed to super instead of being
        // handled, so the gesture and the menu don't act at the same time.
        if (refreshLayout!=null&&refreshLayout.isRefreshing()) {//防止手势和菜单同时触发
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.main_menu_reorder:
                ((BusSquare)getActivity()).inReorderMode=!((BusSquare)getActivity()).inReorderMode;
                ReorderFragment reorderFragment = ReorderFragment.newInstance();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (Build.VERSION.SDK_INT >= 21) {//适配带transition框架
                    Transition changeTransform = TransitionInflater.from(getActivity()).
                            inflateTransition(android.R.transition.move);// 共享元素的移动过渡动画
                                Transition slideTransform = TransitionInflater.from(getActivity())
                                .inflateTransition(android.R.transition.slide_bottom);

                        setExitTransition(slideTransform);//设置当前页面退场动画效果
                        reorderFragment.setSharedElementEnterTransition(changeTransform);
                        reorderFragment.setEnterTransition(slideTransform);

                    // Every card becomes a shared element under "reorder_" plus its type, the same
                    // name ReorderFragment.createCard gives the row for that type, so each card
                    // animates into its row.
                    for (int i = 0; i < cardsList.getChildCount(); i++) {//add所有cards作为属性过渡
                        BusCard v = (BusCard) cardsList.getChildAt(i);
                        ft.addSharedElement(v, "reorder_" + v.cardType);
                    }
                    Log.e("campusMD", ">api.21 add transition");
                }

                // The home list is replaced with ReorderFragment under the tag "reorderFragment".
                ft.replace(R.id.container, reorderFragment, "reorderFragment")
                        .commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     *  点击事件分发器
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        // Drops taps while an activity started by an earlier tap has not yet returned; onResume
        // resets the flag.
        if(launching){
            return;
        }
       // The order is read again on every tap, so the indexOf lookups below follow the latest
       // saved order.
       String order_temp = new String(orderStore.getCardsOrder());

        String orderTag = "";
        // The view tag decides the routing; views without a tag fall through to the default branch
        // and are dispatched by id.
        if (view.getTag() != null) {
            orderTag = view.getTag().toString();
        }

        switch (orderTag) {
            // "6"为新鲜事卡片，有二级菜单
            case "0":
                // Relies on the welcome card sitting at index 0; ReorderFragment does not let that
                // row be dragged.
                cards.get(0).onViewClick(view);
                break;
            case "6":
                // Inside the reading card only taps on views other than card_icon_fresh open a
                // second-level screen, so only those set launching.
                if (view.getId() != R.id.card_icon_fresh) {//二级
                    launching = true;
                }
                // Maps the type to its list position; with the order "0126345", '6' is at index 3,
                // so cards.get(3) receives the tap.
                cards.get(order_temp.indexOf('6')).onViewClick(view);
                break;
            case "2":
                cards.get(order_temp.indexOf('2')).onViewClick(view);
                break;
            default:
                // The default branch marks launching before it starts any activity chosen by view
                // id.
                launching=true;
                Intent intent=new Intent();
                switch (view.getId()) {
                    case R.id.card_schedule:
                        StuInfoStore s=new StuInfoStore(getActivity());
                        JwcDataHelper jwcDataHelper=  new JwcDataHelper(getActivity());
                        StuInfo stuInfo=s.getStuInfo();
                        String table=jwcDataHelper.getClassTableData();
                            // Falls back to the web page view when no student info is stored or
                            // the device is below API 21; otherwise it opens the native schedule.
                            if (stuInfo==null||Build.VERSION.SDK_INT < 21) {//没有数据或安卓5.0以下，利用h5实现课表展示
                                Intent webintent = ProgressWebviewActivity.getLaunch(getActivity(),"课表", "https://web.campusnews.example/table");
                                startActivity(webintent);
                                Log.d("iz_v0", "使用Webview替代原生课表");
                            }else {
                                String sno=stuInfo.getSno();
                                String pwd=stuInfo.getJwcPwd();
                                Intent i = new Intent(getActivity(),ScheduleMainActivity.class);
                                // A missing table is passed as an empty string, so the extra is
                                // never null.
                                table=(table==null)?"":table;
                                if(pwd!=null){
                                    // A password containing '%' is URL-decoded as UTF-8; if
                                    // decoding throws, the raw value is kept.
                                    if(pwd.contains("%")){try {pwd=URLDecoder.decode(pwd, "UTF8");}catch (Exception e){}}
                                }
                                i.putExtra("PLUGIN_CLASS_TABLE_DATA", table);//key-table
                                i.putExtra("PLUGIN_CLASS_TABLE_SNO", sno);//key-sno
                                i.putExtra("PLUGIN_CLASS_TABLE_PWD", pwd);//key-pwd
                                getActivity().startActivity(i);
                            }
                        break;

                    case R.id.card_grade:
                        // AuthenticationManager builds the intent that leads to
                        // GradesHomeActivity, and the "fromBusSquare" extra tells that screen it
                        // was opened from here.
                        Intent gradesHome = AuthenticationManager
                                .createLockIntent(getActivity(), GradesHomeActivity.class);//创建手势锁对象
                        gradesHome.putExtra("fromBusSquare", true);//hide modifygrades menu item
                        startActivity(gradesHome);
                        Log.e("campus_MD", "grades card pressed");
                        break;

                    case R.id.card_library:
                        // On API 23 and later the library card's cardView is shared under
                        // the name "home_card". Request code 9 makes onActivityResult refresh the
                        // library card when the screen returns.
                        if (Build.VERSION.SDK_INT >= 23) {
                            LibraryCard l = (LibraryCard) cards.get(order_temp.indexOf('4'));
                            ActivityOptionsCompat options = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(getActivity(), l.cardView, "home_card");
                            startActivityForResult(new Intent(getActivity(), LibraryHomeActivity.class), 9, options.toBundle());
                        } else {
                            startActivityForResult(new Intent(getActivity(), LibraryHomeActivity.class), 9);}
                        break;

                    case R.id.card_power:
                        intent.setClass(getActivity(), PowerHomeActivity.class);
                        // Request code 0; if the power screen returns result 1, onActivityResult
                        // refreshes the power card.
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.card_tiktok:
                        if (Build.VERSION.SDK_INT >= 23) {
                            TicTokCard c=(TicTokCard)cards.get(order_temp.indexOf('2'));
                            ActivityOptionsCompat options = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(getActivity(), c.card, "home_card");
                            startActivityForResult(new Intent(getActivity(), CountDownActivity.class), REQUEST_COUNTDOWN, options.toBundle());
                        } else {
                            startActivityForResult(new Intent(getActivity(), CountDownActivity.class), REQUEST_COUNTDOWN);}
                        break;

                    case R.id.card_welcome:
                        Intent welcome_intent=new Intent(getActivity(), WelcomeMessageActivity.class);
                        // The current welcome message is handed to the editor; if it comes back
                        // under request 4 with result 0, the welcome card is refreshed.
                        welcome_intent.putExtra("welcome_message", orderStore.getSlogan());
                        if (Build.VERSION.SDK_INT >= 23) {
                            WelcomeCard W=(WelcomeCard)cards.get(order_temp.indexOf('0'));

                            ActivityOptionsCompat options_W = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(getActivity(), W.card, "home_card");
                            startActivityForResult(welcome_intent, REQUEST_WELCOME_MESSAGE, options_W.toBundle());
                        } else {
                            startActivityForResult(welcome_intent, REQUEST_WELCOME_MESSAGE);}
                        break;

                }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("campus_MD", "PlaceHolderFragment.onActivityResult");

        // Cases 0 and 9 match the power and library launches in onClick, the named cases their
        // own request codes; each case refreshes its card through getCard.
        switch (requestCode) {
            case 0://power
                if (resultCode == 1) {
                    getCard('5').onDismiss();
                    Log.d("campus_MD", "修改了宿舍");
                }
                break;
            case 1:
                if (resultCode == 3) {
                    Log.e("testing", "onActivityForResult");
                    getCard('3').onDismiss();
                }
                break;
            case 2://schedule
                if (resultCode == 3) {
                    getCard('1').onDismiss();
                    Log.d("campus_MD", "加载了课表数据");
                }
                break;
            case REQUEST_WELCOME_MESSAGE://welcome
                DialogUtils.debug("MODIFY_WELCOME_MESSAGE:"+resultCode);
                if (resultCode == 0) {
                    getCard('0').onDismiss();
                }
                break;
            case REQUEST_COUNTDOWN://countdown
                Log.e("Request_Countdown", "||");
                // The countdown card is refreshed on any result, including a cancelled one.
                getCard('2').onDismiss();
                break;
            case 8:
                if (resultCode == 8) {
                    getCard('3').onDismiss();//ui
                }
                break;
            case 9://library
                getCard('4').onDismiss();
                break;
        }
    }

    /**
     * 根据卡片类型取得对应的卡片
     */
    private ClickCallback getCard(char cardType) {
        // Finds the position of the type in the order snapshot; with cardOrder "0312", type '1'
        // gives index 2. Callers must ask only for types present in that snapshot, because indexOf
        // returns -1 otherwise.
        return cards.get(cardOrder.indexOf(cardType));
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs when the fragment is visible again, so the next card tap can launch an activity.
        launching=false;
        // The page start and end events are paired across onResume and onPause.
        MobclickAgent.onPageStart("PlaceholderFragment");
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("PlaceholderFragment");
    }

}
