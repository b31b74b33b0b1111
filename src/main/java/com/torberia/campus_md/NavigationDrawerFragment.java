/*
 * Builds the navigation drawer: two menu lists split from string resources, the student's name and
 * academy, the current school week, and an avatar that can be fetched or replaced. The host
 * activity must implement Callbacks and must set actionBar and toolbar before it calls setUp,
 * which binds the DrawerLayout and the toggle. A selection goes through selectItem, which checks
 * the row, asks BusSquare to start the matching activity and reports the position to the callback.
 * Network work runs off the main thread: WeekFetchTask as an AsyncTask, and AvatarLoader on a
 * plain thread that reports back through DrawerHandler message codes.
 */
package com.torberia.campus_md;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.main.R;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.AvatarUtils;
import com.torberia.campus_md.utils.WeekIndicatorView;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment{

	/**
	 * 通过触发此回调分发选择的对象
	 */
	private Callbacks callbacks;

	/**
	 * Assigned by BusSquare; getActionBar returns this field rather than the activity's own action
	 * bar.
	 */
	public ActionBar actionBar;

	public Toolbar toolbar;

	/**
	 * 和drawer联系起来 (the actionbar) 
	 */
	ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;
	private ListView drawerList,drawerListBottom;

	//为了查看navigationDrawer被展开
	private boolean hasLearnedDrawer;

	//如果 activity 被重启 (例如旋转屏幕)，保存为 true
	private boolean restoredFromState;

	/**
	 * Index across both lists: values below primaryMenuCount are rows of the top list, and higher
	 * values are offset into the bottom list.
	 */
	private int currentPosition = 0;

	private View drawerView;

	/**
	 * Length of the drawer_menu array, set in onCreateView; it stays 0 until then.
	 */
	int primaryMenuCount;

	//--cache 方法的接口
	AppPreferences cache;

    private TextView userNameText;

    private TextView schoolText;

    private CircleImageView avatarView;

    private DrawerHandler handler;

    private TextView weekText;

    private WeekIndicatorView weekIndicator;

    private ImageView tokenStampView;

    /**
     * Created when the fragment is constructed, so the listener exists before onCreateView
     * attaches it to the avatar.
     */
    private View.OnClickListener avatarClickListener = new AvatarPickDialogListener(this);

	public NavigationDrawerFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = new AppPreferences(this.getActivity());
		// The learned flag is read before it is set, so only the first creation ever sees false
		// and lets setUp open the drawer automatically.
		hasLearnedDrawer = cache.isLearned();
		cache.setLearned(true); //完成此次读book
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState
					.getInt(NavigationDrawerFragment.SELECTED_POSITION_KEY);
			restoredFromState = true;
		}
		// In onCreate, drawerList and drawerLayout are still null, so this call only reports
		// currentPosition to the callback, which for 0 makes BusSquare show the home fragment.
		selectItem(currentPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);
		// Computed before the adapters are built, so the item list can be split at this index.
		primaryMenuCount = getResources().getStringArray(R.array.drawer_menu).length;
		drawerList = (ListView) view
				.findViewById(R.id.navigation_drawer_list);
		drawerListBottom = (ListView) view
				.findViewById(R.id.navigation_drawer_list1);
		drawerList.setOnItemClickListener(new NavigationDrawerItemClickListener(this));
		drawerListBottom.setOnItemClickListener(new NavigationDrawerOffsetClickListener(this));
		tokenStampView = (ImageView) view.findViewById(R.id.token_stamp_image);
		tokenStampView.setOnClickListener(new RobotHomeClickListener(this));
		
		ArrayList<HashMap<String, Object>> items = buildMenuItems();
		
		// The top adapter gets the first primaryMenuCount items and the bottom adapter gets the
		// rest; both subList views are backed by the one items list.
		SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), items.subList(0,primaryMenuCount),
				R.layout.drawer_list_item, new String[] { "icon", "text" }, 
				new int[] { R.id.drawer_list_item_icon,R.id.drawer_list_item_text});
		
		SimpleAdapter adapter1 = new SimpleAdapter(this.getActivity(), items.subList(primaryMenuCount, items.size()),
				R.layout.drawer_list_item, new String[] { "icon", "text" }, 
				new int[] { R.id.drawer_list_item_icon,R.id.drawer_list_item_text});
		
		drawerList.setAdapter(adapter);
		drawerListBottom.setAdapter(adapter1);
		drawerList.setItemChecked(currentPosition, true);

		// 增加定制 drawer，现实在校时间
		userNameText = (TextView) view.findViewById(R.id.drawer_user_name);
        schoolText = (TextView) view.findViewById(R.id.drawer_school);
        StuInfoStore stuInfoStore = new StuInfoStore(this.getActivity());
        StuInfo stuInfo = stuInfoStore.getStuInfo();
        // The name and academy keep their layout defaults when no student info is stored.
        if(stuInfo!=null){
            userNameText.setText(stuInfo.getNickName());
            schoolText.setText(stuInfo.getAcademy());
        }

        //获取校历数据:
        weekText = (TextView) view.findViewById(R.id.drawer_school_week);
        // Starts before weekIndicator is looked up below, but onPostExecute runs on the main
        // thread only after this method returns, by which time that field is set.
        new WeekFetchTask().execute();

        weekIndicator = (WeekIndicatorView) view.findViewById(R.id.drawer_week_indicator);

        //获取用户头像
        avatarView = (CircleImageView) view.findViewById(R.id.drawer_user_avatar);
        avatarView.setOnClickListener(avatarClickListener);

        //这里面执行耗时任务，所以一定要采用多线程
        //并且用消息机制来处理结果  Handler
        handler = new DrawerHandler(this);
        new Thread(new AvatarLoader(this.getActivity(), AvatarLoader.FETCH)).start();

		return view;
	}

	/**
	 * Returns the top-menu items followed by the bottom-menu items, each a map whose "icon" and
	 * "text" keys match the adapters' from arrays.
	 */
	private ArrayList<HashMap<String, Object>> buildMenuItems(){
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		String[] menuTexts = getResources().getStringArray(R.array.drawer_menu);
		int[] menuIcons = {R.drawable.icon_drawer_home,R.drawable.icon_drawer_xiaoli,
				R.drawable.icon_drawer_exam,R.drawable.icon_drawer_classroom,R.drawable.icon_drawer_teacher};
		
		String[] menuTexts1 = getResources().getStringArray(R.array.drawer_menu1);
		int[] menuIcons1 = {R.drawable.icon_drawer_feedback,R.drawable.icon_drawer_setting,R.drawable.icon_drawer_about};
		
		HashMap<String, Object> item;
		
		// Icons are indexed by text position, so drawer_menu may hold at most five entries and
		// drawer_menu1 at most three, or the loop throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<menuTexts.length;i++){
			item = new HashMap<>(2);
			item.put("icon",menuIcons[i]);
			item.put("text",menuTexts[i]);
			items.add(item);
		}
		for(int i=0;i<menuTexts1.length;i++){
			item = new HashMap<>(2);
			item.put("icon",menuIcons1[i]);
			item.put("text",menuTexts1[i]);
			items.add(item);
		}
		return items;
	}

	/**
	 * drawer 是否处于打开状态
	 * @return Returns true if the drawer is open.
	 */
	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied a DrawerLayout.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	/**
	 * 用 drawer 设置父 UI
	 * 
	 * @param fragmentId
	 *            drawer 的 layout id
	 * @param drawerLayout
	 *            DrawerLayout 对象
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		drawerToggle = new ActionBarDrawerToggle(this.getActivity(),
				this.drawerLayout, toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);

		// Opens the drawer automatically only on the first launch, and never after a state
		// restore.
		if (!hasLearnedDrawer && !restoredFromState) {
			this.drawerLayout.openDrawer(drawerView);
		}

		// 延迟运行 drawerToggle#syncState
		this.drawerLayout.post(new SyncStateRunnable(this));

		// The toggle receives the drawer's open and close events so the toolbar icon follows the
		// drawer.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * 用户选择了条目 NavigationDrawerItemClickListener
	 * @param position
	 */
	final void selectItem(int position) {
		// Example with a five-row top list: position 2 checks top row 2, position 6 checks bottom
		// row 1, and BusSquare.onSectionAttached(6) opens settings.
		currentPosition = position;
		if (drawerList != null) {
			if(position < primaryMenuCount){
				drawerList.setItemChecked(position, true);
			} else {
				drawerListBottom.setItemChecked(position - primaryMenuCount, true);
			}
			((BusSquare) getActivity()).onSectionAttached(position);
		}
        // drawerLayout is set only by setUp, so calls made before it skip closing.
        if(drawerLayout != null)
		    drawerLayout.closeDrawer(drawerView);
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}
	
	/**
	 * Unlike selectItem, this assumes setUp has already run.
	 */
	public void closeDrawer(){
		drawerLayout.closeDrawer(drawerView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes a host without Callbacks fail at attach time with a clear message.
			callbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so the same entry is selected again after recreation.
		outState.putInt(SELECTED_POSITION_KEY, currentPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// drawerToggle is created in setUp, which must have run before any configuration change.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// 如果 drawer 是打开的话，只显示 action bar
		if (drawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			updateActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the drawer button; the reorder item is also reported as consumed
		// here.
		if (drawerToggle.onOptionsItemSelected(item) || item.getItemId() == R.id.main_menu_reorder) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * drawer 打开时更新 action bar
	 */
	private void updateActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);

	}

	private ActionBar getActionBar() {
		return this.actionBar;
	}

    //Activity返回的数据通过这里来接收处理
    //这里将收到的Activity返回的结果分类处理
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Request 1 carries a picked image Uri that goes to AvatarUtils.cropAvatar; request 2
        // reads the file at AvatarUtils.getAvatarPath, shows it, saves a 100x100 thumbnail and
        // uploads that thumbnail on a background thread.
        switch (requestCode){
            case 1:             //通过相册获取图片
                if(resultCode == Activity.RESULT_OK){
                    if(data != null && data.getData() != null){
                        Uri uri = data.getData();
                        AvatarUtils.cropAvatar(this,uri,true);
                    }else{
                        Toast.makeText(this.getActivity(),"相册中没有找到图片",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:                 //上传头像，更新UI
                if(resultCode == Activity.RESULT_OK){
                    Log.d("avatar_debug","我进入这里面了");
                    //获取头像文件路径
                    String coverPath = AvatarUtils.getAvatarPath(this.getActivity());
                    Log.d("avatar_debug","coverPath:" + coverPath);
                    //更新UI
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    avatarView.setImageBitmap(bitmap);
                    //在这里再生成比较小的缩略图
                    Bitmap thumbnail = AvatarUtils.scaleBitmap(bitmap,100,100);
                    AvatarUtils.saveBitmap(AvatarUtils.getThumbnailPath(this.getActivity()),thumbnail);
                    //上传缩略图到服务器
                    AvatarLoader avatarLoader = new AvatarLoader(this.getActivity(),AvatarLoader.UPLOAD);
                    // The field named imagePath receives the Base64 text of the thumbnail, which
                    // AvatarLoader then passes to uploadAvatar.
                    avatarLoader.setImagePath(AvatarUtils.encodeBase64(thumbnail));
                    new Thread(avatarLoader).start();
                }
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * umeng
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page start here is paired with the page end in onPause.
        MobclickAgent.onPageStart("DrawerFragment"); //统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DrawerFragment");
    }

    //Activity 要调用这个接口
	public static interface Callbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * 只针对 navigation drawer 选项
	 */
	private static final String SELECTED_POSITION_KEY = "selected_navigation_drawer_position";

	public static final int SECTION_HOME = 1;
	public static final int SECTION_SECOND = 2;
	public static final int SECTION_THIRD = 3;
	public static final int SECTION_FOURTH = 4;
	
	/**
	 * 单选
	 */
	public static final int MODE_SINGLE = 1;
	/**
	 * 多选
	 */
	public static final int MODE_MULTIPLE = 2;

	/**
	 * Fetches the current school week from the member/get_week request, stores it in the cache on
	 * success, and falls back to the cached value when the response is null or malformed.
	 */
	private class WeekFetchTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {

            ApiRequest request = new ApiRequest("member", "get_week");

            Integer week = null;
            try {
                String response = request.request(true);
                JSONObject json = new JSONObject(response);
                JSONObject data = json.getJSONObject("data");
                // The week comes from the nested data.data field, so a response of
                // {"data":{"data":7}} yields 7.
                week = data.getInt("data");
                NavigationDrawerFragment.this.cache.setSchoolWeek(week);
                Log.e("campus_MD","via internet schoolWeek:"+week);
            }catch(JSONException | NullPointerException ex){
                ex.printStackTrace();
                //从缓存中读取
                week = NavigationDrawerFragment.this.cache.getSchoolWeek();
                Log.e("campus_MD","via cache schoolWeek:"+week);
            }
            return week;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.e("campus_MD","via internet schoolWeek:"+o);
            // Runs on the main thread; one value fills both the label, e.g. 第7周, and the
            // indicator's progress.
            NavigationDrawerFragment.this.weekText.setText(String.format("第%s周", String.valueOf(o)));
            NavigationDrawerFragment.this.weekIndicator.setProgress((Integer) o);
        }
    }

    /**
     * 加载头像图片的过程有两种形式
     * 一是下载加载到View中
     * 二是上传图片到服务器端
     * 这两种过程都是耗时的, 因此通过多线程的形式来处理
     * 并且通过消息机制来处理结果
     */
    private class AvatarLoader implements Runnable{
        private Context context;
        private int mode;
        private String imagePath;
        public static final int FETCH = 0;
        public static final int UPLOAD = 1;

        public AvatarLoader(Context context,int mode){
            this.context = context;
            this.mode = mode;
        }

        public void setImagePath(String path){
            imagePath = path;
        }

        @Override
        public void run() {
            // 消息码: 1 加载成功, 2 加载失败, 3 上传失败, 4 上传成功
            Message msg = handler.obtainMessage();
            switch (mode){
                case FETCH:
                    //从服务器端获取目前的头像
                    ImageInfo avatar = AvatarUtils.fetchAvatarFromServer(context);
                    if(avatar != null && avatar.getImage() != null){
                        msg.what = 1;
                        msg.obj = avatar.getImage();
                    }else{
                        msg.what = 2;
                    }
                    break;
                case UPLOAD:
                    // A null image string is reported as a failure without calling the server.
                    if(imagePath == null){
                        msg.what = 3;
                        msg.obj = "未获取到图片数据，上传失败";
                    }else {
                        String errorInfo = AvatarUtils.uploadAvatar(context,imagePath);
                        // uploadAvatar signals success by returning null; any text it returns is
                        // shown as the error.
                        if(errorInfo == null){
                            msg.what = 4;
                            msg.obj = "图像上传成功";
                        }else {
                            msg.what = 3;
                            msg.obj = errorInfo;
                        }
                    }
                    break;
                default:
            }
            // Each run sends exactly one message, whatever the mode.
            handler.sendMessage(msg);
        }
    }

    /**
     * UI主线程的handler
     * 接受消息更新UI
     */
    private static class DrawerHandler extends Handler{
        /**
         * The weak reference lets the fragment be collected while messages are still pending.
         */
        WeakReference<NavigationDrawerFragment> fragmentRef;

        public DrawerHandler(NavigationDrawerFragment ctx){
            fragmentRef = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            //显示头像到相应的位置
            NavigationDrawerFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is gone or detached are dropped.
            if(fragment == null || fragment.getActivity() == null)
                return;
            String topic;
            // Code 2 has no case, so a failed fetch leaves the current avatar in place; codes 3
            // and 4 both show their text as a toast.
            switch (msg.what){
                case 1:
                    Bitmap bitmap = (Bitmap)msg.obj;
                    if(bitmap != null)
                        fragment.avatarView.setImageBitmap(bitmap);
                    break;
                case 3:
                    topic = (String)msg.obj;
                    Toast.makeText(fragment.getActivity(),topic,Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    topic = (String)msg.obj;
                    Toast.makeText(fragment.getActivity(),topic,Toast.LENGTH_LONG).show();
                default:
            }
        }

    }
}
