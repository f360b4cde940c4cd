/*
 * Builds a filter screen whose form values become extras on an intent to the search result
 * activity, whose class name comes from a string resource. onCreate wires the header search button
 * to goSearch, fills choice lists from a fixed age range and the dictionary, and registers for
 * EventBus. goSearch launches only when address, age or height holds a real value, and adds every
 * other field as an extra only when set. The WeChat toggle is gated by user sex and power 6, and
 * an UpdateUserPowerEvent reloads the user's powers through UserPresenter.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.model.Dict;
import com.bridevo.base.model.UserPower;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.widget.form.FormView;
import com.bridevo.base.widget.form.ToggleButton;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ExtendBaseActivity {

  private FormView addrView;
  private FormView ageView;
  private FormView heightView;
  ToggleButton wechatView;
  private FormView eduView;
  private FormView incomeView;
  private FormView locationView;
  private FormView signView;
  private FormView houseView;
  private FormView carView;

  private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
  /**
   * Text of the no-preference choice; a form value equal to it is treated like an empty one.
   */
  private String VALUE_NONE;

  /**
   * Mirrors the WeChat toggle; sent as user_wechat only when true.
   */
  boolean isSearchWechat = false;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);

    if (Config.getUser(true) == null) {
      finish();

    }
    VALUE_NONE = getStringByIds(R.string.non_exclusive);
    initLoadingDialog();
    initHeaderView(getTitle().toString(), true);
    headerView.showRightTextView(getStringByIds(R.string.search), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goSearch();
      }
    });
    init();
    initDict();
    // Replaces the title set from getTitle a few lines above.
    headerView.setTitle("筛选");
    // Registered here and unregistered in onDestroy, so onEvent receives power updates while the
    // screen exists.
    EventBus.getDefault().register(this);
  }

  private void init() {
    addrView = (FormView) ac.a(this, R.id.addr);
    ageView = (FormView) ac.a(this, R.id.age);
    heightView = (FormView) ac.a(this, R.id.height);
    wechatView = (ToggleButton) ac.a(this, R.id.weixin);
    eduView = (FormView) ac.a(this, R.id.edu);
    incomeView = (FormView) ac.a(this, R.id.income);
    locationView = (FormView) ac.a(this, R.id.location);
    signView = (FormView) ac.a(this, R.id.sign);
    houseView = (FormView) ac.a(this, R.id.house);
    carView = (FormView) ac.a(this, R.id.car);
    wechatView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
      @Override
      public void onToggle(boolean open) {
        isSearchWechat = open;
        // When turned on by a user whose sex value is "1" and who lacks power 6, the toggle is
        // switched back off and a VIP dialog is offered.
        if (isSearchWechat && "1".equals(Config.getUserSex())) {
          if (!Config.haveUserPower(6)) {
            wechatView.toggleOff();
            showVipCommonDialog(getString(R.string.dialog_content_open_vip_search), "search");
          }
        }
      }
    });
    initAgeData();
  }

  final void goSearch() {
    event("filter_menu_search");
    Intent searchResultIntent = new Intent();
    searchResultIntent.setClassName(getPackageName(), getResources().getString(R.string.class_search_result_activity));
    String age = ageView.getFormValue();
    String addr = addrView.getFormValue();
    String height = heightView.getFormValue();
    // At least one of address, age or height must hold a value that is neither empty nor
    // VALUE_NONE; e.g. age "25" with the others empty passes, while only education set falls
    // through to the toast.
    if (((!TextUtils.isEmpty(addr)) && (!VALUE_NONE.equals(addr)))
        || ((!TextUtils.isEmpty(age)) && (!VALUE_NONE.equals(age)))
        || ((!TextUtils.isEmpty(height)) && (!VALUE_NONE.equals(height)))) {
      String edu = eduView.getFormValue();
      String income = incomeView.getFormValue();
      String location = locationView.getFormValue();
      String sign = signView.getFormValue();
      String house = houseView.getFormValue();
      String car = carView.getFormValue();
      if ((!TextUtils.isEmpty(age)) && (!VALUE_NONE.equals(age))) {
        searchResultIntent.putExtra("user_age", age);
      }

      if ((!TextUtils.isEmpty(addr)) && (!VALUE_NONE.equals(addr))) {
        searchResultIntent.putExtra("user_addr", addr);
      }

      if ((!TextUtils.isEmpty(height)) && (!VALUE_NONE.equals(height))) {
        searchResultIntent.putExtra("user_height", height);
      }

      // The remaining fields are optional and each is added only when set.
      if (isSearchWechat) {
        searchResultIntent.putExtra("user_wechat", isSearchWechat);
      }
      if ((!TextUtils.isEmpty(edu)) && (!VALUE_NONE.equals(edu))) {
        searchResultIntent.putExtra("user_edu", edu);
      }

      if ((!TextUtils.isEmpty(income)) && (!VALUE_NONE.equals(income))) {
        searchResultIntent.putExtra("user_income", income);
      }

      if ((!TextUtils.isEmpty(location)) && (!VALUE_NONE.equals(location))) {
        searchResultIntent.putExtra("user_location", location);
      }

      if ((!TextUtils.isEmpty(sign)) && (!VALUE_NONE.equals(sign))) {
        searchResultIntent.putExtra("user_sign", sign);
      }

      if ((!TextUtils.isEmpty(house)) && (!VALUE_NONE.equals(house))) {
        searchResultIntent.putExtra("user_house", house);
      }

      if ((!TextUtils.isEmpty(car)) && (!VALUE_NONE.equals(car))) {
        searchResultIntent.putExtra("user_car", car);
      }

      startActivity(searchResultIntent);
      return;
    }
    toast("您未设置搜索条件，请设置搜索条件后搜索");
  }

  private void initDict() {
    // Supplies choice lists for education, income, sign, house and car; address, height and
    // location get no items here.
    Dict dict = Config.getDict(true);

    List<String> eduItems = dict.getEdu();
    eduView.setSelectItems(eduItems);

    List<String> incomeItems = dict.getIncome();
    incomeView.setSelectItems(incomeItems);

    List<String> signItems = dict.getSign();
    signView.setSelectItems(signItems);

    List<String> houseItems = dict.getHouse();
    houseView.setSelectItems(houseItems);

    List<String> carItems = dict.getCar();
    carView.setSelectItems(carItems);
  }

  private void initAgeData() {
    List<String> ages = new ArrayList<String>();
    // Builds 62 entries, ages 18 through 79: i = 0 gives "18" and i = 61 gives "79".
    for (int i = 0; i <62; i++) {
      ages.add(i+18 + "");
    }
    ageView.setSelectItems(ages);
  }

  /**
   * Shows the loading dialog only when the event asks for a toast, then reloads powers; both
   * outcomes close the dialog, and an error also shows a retry toast.
   */
  public void onEvent(UpdateUserPowerEvent event) {
    if (event.isToast()) {
      showLoadingDialog(getStringByIds(R.string.updating_your_power));
    }
    UserPresenter.getInstance().getUserPower(spiceManager, new PCallBack<UserPower>() {
      @Override
      public void onSuccess(UserPower userPower) {
        cancelLoadingDialog();
      }

      @Override
      public void onError(int tag, String eMsg) {
        cancelLoadingDialog();
        toast(getStringByIds(R.string.toast_power_again_tip_text));
      }
    });
  }

  @Override
  public void onStart() {
    spiceManager.a(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    if (spiceManager.b()) {
      spiceManager.c();
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Matches the register call in onCreate so the bus holds no reference after destruction.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

}
