/*
 * Hosts the main four-tab screen and chooses its fragments, tab labels and icons from the stored
 * user's type and the locally saved role. initView settles the role, giving a type-1 user a
 * default one when none is saved, and sets up the radio buttons. showFragment then adds each tab's
 * fragment on first visit under its index as tag, and hides or shows fragments on later switches.
 * The role pickers return through onActivityResult, which checks the choice, saves it with Local
 * and goes back through login so the tabs are built again. Two back presses within two seconds
 * close every registered activity and end the process.
 */
package com.raltavan.raltavan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseApp;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.entity.SelObject;
import com.raltavan.raltavan.fragment.BossApplicationFragment;
import com.raltavan.raltavan.fragment.BossCustomerFragment;
import com.raltavan.raltavan.fragment.BossUserCenterFragment;
import com.raltavan.raltavan.fragment.CashierApplicationFragment;
import com.raltavan.raltavan.fragment.CashierMainCustomerFragment;
import com.raltavan.raltavan.fragment.CashierOrderListFragment;
import com.raltavan.raltavan.fragment.EmployeeApplicationFragment;
import com.raltavan.raltavan.fragment.EmployeeCustomerFragment;
import com.raltavan.raltavan.fragment.EmployeeUserCenterFragment;
import com.raltavan.raltavan.fragment.FeedListFragment;
import com.raltavan.raltavan.fragment.ManagerApplicationFragment;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;
import com.umeng.analytics.MobclickAgent;

public class AcMainTab extends FragmentActivity {

    /**
     * Request code for the role-switch picker opened by changeRole, so onActivityResult can tell
     * the two pickers apart.
     */
    private static final int REQUEST_CHANGE_ROLE = 1;

    /**
     * Request code for the experience-role picker opened by changeExperienceRole.
     */
    private static final int REQUEST_CODE = 0;

	/** Tab的按钮 */
	private int[] radios = new int[] { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };

	private AQ aq;
	
	/**
	 * Index of the visible tab, or -1 before the first showFragment; it is also that tab's
	 * fragment tag, so the previous fragment can be found and hidden.
	 */
	private int curFragmentId;
	
	/**
	 * Four fragment classes indexed like radios, filled by initView from user type and role and
	 * instantiated only when a tab is first shown.
	 */
	private Class<?>[] fragmentClasses;
	
	private FragmentManager fragmentManager;
	
	/** 本次按返回键的时间 */
	private long endTime;
	/** 上次按返回键的时间 */
	private long startTime;
	
	/**
	 * Needs the content view set first because it looks up the radio buttons; the role is read
	 * before anything else since it decides labels, icons and fragments.
	 */
	private void initView() {
	    int roleChange = Local.getChageRole();
        fragmentManager = getSupportFragmentManager();
        UserDetail user = Local.getUser();
        // 尚未选择角色时，按已有角色设置默认角色
        if (user.getUserType().intValue() == 1 && roleChange == 0) {
            if (user.isRoleManager()) {
                roleChange = 1;
            } else if (user.isRoleCashier()) {
                roleChange = 2;
            } else {
                roleChange = 3;
            }
            Local.setChageRole(roleChange);
        }
        String[] titles = new String[] {"工作", "档案", "应用", "我" };
		int[] tabImgs = new int[] { R.drawable.tab_home_btn, R.drawable.tab_customer_btn, R.drawable.tab_apply_btn, R.drawable.tab_myself_btn };
		// Role 3 changes only the second tab's icon and role 2 only the titles; role 1 and user
		// type 2 keep the defaults.
		if (user.getUserType().intValue() == 1 && roleChange == 3) {
            tabImgs = new int[] { R.drawable.tab_home_btn, R.drawable.tab_message_btn, R.drawable.tab_apply_btn, R.drawable.tab_myself_btn };
        } else if (user.getUserType().intValue() == 1 && roleChange == 2) {
            titles = new String[] {"首页", "预约", "应用", "我" };
        }
        // User type 2 gets one fixed set whatever role is saved, matching getRole, which reports 0
        // for that type.
        switch (user.getUserType()) {
            case 1:
                switch (roleChange) {
                    case 1:
                        fragmentClasses = new Class[] { FeedListFragment.class, BossCustomerFragment.class,
                                ManagerApplicationFragment.class, EmployeeUserCenterFragment.class };
                        break;
                    case 2:
                        fragmentClasses = new Class[] { CashierMainCustomerFragment.class, CashierOrderListFragment.class,
                                CashierApplicationFragment.class, EmployeeUserCenterFragment.class };
                        break;
                    case 3:
                        fragmentClasses = new Class[] { FeedListFragment.class, EmployeeCustomerFragment.class,
                                EmployeeApplicationFragment.class, EmployeeUserCenterFragment.class };
                        break;
                    default:
                            break;
                }
                break;
            case 2:
                fragmentClasses = new Class[] { FeedListFragment.class, BossCustomerFragment.class,
                        BossApplicationFragment.class, BossUserCenterFragment.class };
                break;
            default:
                break;
        }
		// tabImgs and titles are indexed with the same i, so both must have as many entries as
		// radios.
		for (int i = 0; i < radios.length; i++) {
			RadioButton rb = ((RadioButton) findViewById(radios[i]));
			Drawable top = getResources().getDrawable(tabImgs[i]);
			rb.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			rb.setText(titles[i]);
			// The first button is checked before the listener is attached, so this does not fire
			// showFragment; the explicit showFragment(0) below shows tab 0 instead.
			if (i == 0) {
				rb.setChecked(true);
			}
		}
		((RadioGroup) findViewById(R.id.navigation_tab)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				// Maps the checked view id back to its position in radios; an id not in the array
				// leaves -1 and nothing is shown.
				int idx = -1;
				for (int i = 0; i < radios.length; i++) {// 得到当前radionButton对应的index位置
					if (radios[i] == id) {
						idx = i;
						break;
					}
				}
				if(idx >= 0)
				    showFragment(idx);
			}
		});
		
        // Reset so the first showFragment has no previous tab to hide.
        curFragmentId = -1;
        showFragment(0);
	}
	
	
    /**
     * Fragments are hidden rather than replaced, so earlier tabs keep their state; e.g. going from
     * tab 0 to tab 2 hides tag "0", creates tag "2" the first time, and only shows it on later
     * visits.
     */
    private void showFragment(int idx) {
        String tag = String.valueOf(idx);
        Fragment frag = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (curFragmentId >= 0) {
            Fragment preFrag = fragmentManager.findFragmentByTag(String.valueOf(curFragmentId));
            if(preFrag != null)
                ft.hide(preFrag);
        }
        // Set before the commit so the next call hides this tab.
        curFragmentId = idx;
        if (frag == null) {
            try {
                // Each fragment class needs a public no-argument constructor for newInstance.
                frag = (Fragment) fragmentClasses[idx].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            ft.add(R.id.realtabcontent, frag, tag);
        } else {
            ft.show(frag);
        }

        ft.commit();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registering with the app lets finishAllActivity in onKeyDown close this screen;
        // onDestroy removes it again.
        BaseApp.getApp(this).addStartedActivity(this);
		setContentView(R.layout.main_tab);

		aq = new AQ(this);

		initView();
	}
	
	@Override
	protected void onDestroy() {
	    BaseApp.getApp(this).removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
    	super.onPause();
    	// Paired with the call in onResume so the analytics agent can time the session.
    	MobclickAgent.onPause(this);
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }

	@Override
	// 物理按键点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press records startTime and shows a toast, and a second press within 2000 ms
		// exits; e.g. presses at 10000 and 11500 ms give 1500 and exit, while a press at 12500 ms
		// gives 2500 and just restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			endTime = System.currentTimeMillis();
			long useTime = (endTime - startTime);
			if (useTime < 2000) {
				// Exit order: finish every registered activity, notify analytics that the process
				// ends, finish this one, then kill the process.
				BaseApp.getApp(this).finishAllActivity();
			    FragmentManager manager = getSupportFragmentManager();
			    int count = manager.getBackStackEntryCount();
			    if(count > 0)
			    	getFragmentManager().popBackStackImmediate();
			    
				MobclickAgent.onKillProcess(this);
				this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				UIUtils.showToast(this, "再按一次退出程序");
				startTime = endTime;
			}
			// Consuming the key stops the default back handling from finishing this activity on
			// the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Offers the three staff roles with the saved role preselected; the chosen role is handled
	 * under REQUEST_CHANGE_ROLE.
	 */
	public void changeRole() {
	    AcCommonSingleSel.open(this, "选择要切换的角色",
	            Tools.getSelObjectList(new String[] { "店长" , "前台", "美容师"}, 1),
	            Integer.valueOf(Local.getChageRole()), AcMainTab.REQUEST_CHANGE_ROLE);
        UIUtils.anim2Left(this);
    }
	
	public void changeExperienceRole() {
        // Offers four roles; choosing id 0 switches to a user-type-2 experience account in
        // onActivityResult, and the preselection comes from getRole.
        AcCommonSingleSel.open(this, "选择要体验的角色",
                Tools.getSelObjectList(new String[] {"院长", "店长", "前台" , "美容师"}),
                Integer.valueOf(getRole()), REQUEST_CODE);
        UIUtils.anim2Up(this);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Only RESULT_OK is handled, so backing out of a picker changes nothing.
	    switch (resultCode) {
	        case RESULT_OK:
	            if (requestCode == REQUEST_CHANGE_ROLE) {
	                ISelObject s = AcCommonSingleSel.getData(intent);
	                final int id = s.getId();
	                UserDetail user = Local.getUser();
	                // Ids 1, 2 and 3 must match a role the user holds; otherwise an alert is shown
	                // and the saved role stays as it was.
	                if(id == 1 && !user.isRoleManager()) {
                        UIUtils.alert(this, "需要院长给您设置店长角色后才能切换");
                        return;
	                } else if(id == 2 && !user.isRoleCashier()) {
                        UIUtils.alert(this, "需要院长给您设置前台角色后才能切换");
                        return;
	                } else if(id == 3 && !user.isRoleBeautician()) {
                        UIUtils.alert(this, "需要院长给您设置美容师角色后才能切换");
                        return;
	                }
                    // Choosing the current role does nothing; otherwise the role is saved only
                    // after the prompt is confirmed, and login rebuilds the tabs.
                    if(id != Local.getChageRole()) {
                        PWPrompt p = new PWPrompt(this, "切换角色", "切换到" + s.getLabel() + "角色?");
                        p.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Local.setChageRole(id);
                                UIUtils.toLogin(AcMainTab.this);
                            }
                        });
                        p.show();
                    }
	            } else if (requestCode == REQUEST_CODE) {
	                SelObject s = (SelObject) AcCommonSingleSel.getData(intent);
	                // Id 0 maps to user type 2 and every other id to 1, and this is compared with
	                // the type implied by the current role; e.g. from role 3 (type 1), picking 0
	                // fetches a type-2 experience user, while picking 1 only saves the role.
	                int userType = 1;
                    final int id = s.getId();
                    if(id == 0)
                        userType = 2;
                    final int utype = userType;
                    int utype_org = 1;
                    int role = getRole();
                    if(role == 0)
                        utype_org = 2;
                    if(userType != utype_org) {
                        aq.action(new Action<UserDetail>() {
                            @Override
                            public UserDetail action() {
                                return UserDao.getInstance().getExperienceUser(utype);
                            }
                            @Override
                            public void callback(int code, String url, UserDetail object, AjaxStatus status) {
                                // The fetched user, its token and the role are stored only when
                                // the callback reports code 0.
                                if(code == 0) {
                                    Local.setUser(object);
                                    String token = object.getToken();
                                    // The stored token is kept when the response carries none.
                                    if(token == null)
                                        token = Local.getToken();
                                    Local.updateUser(object.getId(), token);
                                    Local.setChageRole(id);
                                    UIUtils.toLogin(AcMainTab.this);
                                }
                             }
                            
                        });
                    } else {
                        if(id != role) {
                            Local.setChageRole(id);
                            UIUtils.toLogin(AcMainTab.this);
                        }
                    }
	            }
	        break;
	    default:
	        break;
	    }
	    
	}
	
    /** 0 院长，1 美容院店长，2前台，3美容师（默认） */
    private int getRole() {
        // Returns 3 when no user is stored, and 0 for user type 2 whatever role is saved.
        int selId = 3;
        UserDetail userDetail = Local.getUser();
        if(userDetail != null) {
            if(userDetail.getUserType().intValue() == 2) {
                selId = 0;
            } else {
                selId = Local.getChageRole();
            }
        }
        return selId;
    }

}
