/*
 * Wires a HomeActivity to the views of its layout: the constructor looks up each required view
 * under source by id, casts it, stores it in the matching activity field, and attaches click
 * listeners to three of the views. The binding keeps its own references to the activity and to
 * those three clickable views, because unbind needs them later to detach the listeners and clear
 * the activity's fields. Construct it once, after the layout exists. Call unbind only once,
 * because a second call throws.
 */
package com.lib.valneria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import binding.home.listener.BtnNewsClick;
import binding.home.listener.MenuTopbarClick;
import binding.home.listener.RlMenuClick;

/**
 * Holds the only references needed to undo the constructor's work; a single instance serves a
 * single activity.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind; null means the bindings have
   * already been cleared.
   */
  public HomeActivity target;

  /**
   * Kept so unbind can remove the click listener; the same view object is also stored in the
   * activity's mMenuTopbar.
   */
  public View menuTopbarView;

  public View btnNewsView;

  /**
   * The rl_menu view is held only here and never on the activity, so removing its listener in
   * unbind is its only cleanup.
   */
  public View rlMenuView;

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is absent under source or the view has another type, so a layout mismatch fails here rather
    // than as a later null.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mSlidingMenu = Utils.findRequiredViewAsType(source, R.id.sliding_menu, "field 'mSlidingMenu'", LinearLayout.class);
    target.mListviewMenu = Utils.findRequiredViewAsType(source, R.id.listview_menu, "field 'mListviewMenu'", ListView.class);
    // Clickable views take two steps: the view is found once, then cast for the field, so the same
    // uncast reference can carry the listener and be saved for unbind.
    view = Utils.findRequiredView(source, R.id.menu_topbar, "field 'mMenuTopbar' and method 'onViewClicked'");
    target.mMenuTopbar = Utils.castView(view, R.id.menu_topbar, "field 'mMenuTopbar'", ConstraintLayout.class);
    menuTopbarView = view;
    // The listener receives both this binding and the activity.
    view.setOnClickListener(new MenuTopbarClick(this, target));
    target.mIconMember = Utils.findRequiredViewAsType(source, R.id.icon_member, "field 'mIconMember'", ImageView.class);
    target.mIconMemberVip = Utils.findRequiredViewAsType(source, R.id.icon_menu_vip, "field 'mIconMemberVip'", ImageView.class);
    target.mTextMember = Utils.findRequiredViewAsType(source, R.id.text_member, "field 'mTextMember'", TextView.class);
    target.mIconMainMember = Utils.findRequiredViewAsType(source, R.id.icon_main_member, "field 'mIconMainMember'", ImageView.class);
    target.mIconMainVip = Utils.findRequiredViewAsType(source, R.id.icon_main_vip, "field 'mIconMainVip'", ImageView.class);
    target.mTextVipDate = Utils.findRequiredViewAsType(source, R.id.text_date_vip, "field 'mTextVipDate'", TextView.class);
    target.mIconPoint = Utils.findRequiredViewAsType(source, R.id.icon_point, "field 'mIconPoint'", ImageView.class);
    target.mTextPoint = Utils.findRequiredViewAsType(source, R.id.text_point, "field 'mTextPoint'", TextView.class);
    target.mImageLogo = Utils.findRequiredViewAsType(source, R.id.fLogo, "field 'mImageLogo'", ImageView.class);
    target.mImageMenu = Utils.findRequiredViewAsType(source, R.id.icon_main_menu, "field 'mImageMenu'", ImageView.class);
    target.mImageNews = Utils.findRequiredViewAsType(source, R.id.img_news, "field 'mImageNews'", ImageView.class);
    target.mTextNews = Utils.findRequiredViewAsType(source, R.id.text_news, "field 'mTextNews'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_news, "field 'mBtnNews' and method 'onViewClicked'");
    target.mBtnNews = Utils.castView(view, R.id.btn_news, "field 'mBtnNews'", Button.class);
    btnNewsView = view;
    view.setOnClickListener(new BtnNewsClick(this, target));
    // The badges and the point line are stored as plain View, so no type cast is checked for them.
    target.mBadgeAvatar = Utils.findRequiredView(source, R.id.badge_avatar, "field 'mBadgeAvatar'");
    target.mBadgeNewsView = Utils.findRequiredView(source, R.id.badge_news, "field 'mBadgeNewsView'");
    target.mTextExpiredPoint = Utils.findRequiredViewAsType(source, R.id.text_expired_point, "field 'mTextExpiredPoint'", TextView.class);
    target.mTextExpiredDate = Utils.findRequiredViewAsType(source, R.id.text_expired_date, "field 'mTextExpiredDate'", TextView.class);
    target.mIconExpiredPoint = Utils.findRequiredViewAsType(source, R.id.icon_expired_point, "field 'mIconExpiredPoint'", ImageView.class);
    target.mPointLine = Utils.findRequiredView(source, R.id.view_point_line, "field 'mPointLine'");
    // rl_menu only needs a listener, so the view is never cast or assigned to an activity field.
    view = Utils.findRequiredView(source, R.id.rl_menu, "method 'onViewClicked'");
    rlMenuView = view;
    view.setOnClickListener(new RlMenuClick(this, target));
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Clearing target before anything else makes any second unbind throw here, before it reaches
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's view references; this list has to cover every field the constructor
    // set, or the activity keeps holding that view.
    target.mDrawerLayout = null;
    target.mSlidingMenu = null;
    target.mListviewMenu = null;
    target.mMenuTopbar = null;
    target.mIconMember = null;
    target.mIconMemberVip = null;
    target.mTextMember = null;
    target.mIconMainMember = null;
    target.mIconMainVip = null;
    target.mTextVipDate = null;
    target.mIconPoint = null;
    target.mTextPoint = null;
    target.mImageLogo = null;
    target.mImageMenu = null;
    target.mImageNews = null;
    target.mTextNews = null;
    target.mBtnNews = null;
    target.mBadgeAvatar = null;
    target.mBadgeNewsView = null;
    target.mTextExpiredPoint = null;
    target.mTextExpiredDate = null;
    target.mIconExpiredPoint = null;
    target.mPointLine = null;

    // Listeners are detached last. These three fields are non-null here because the constructor
    // filled them from required lookups that throw rather than return null.
    menuTopbarView.setOnClickListener(null);
    menuTopbarView = null;
    btnNewsView.setOnClickListener(null);
    btnNewsView = null;
    rlMenuView.setOnClickListener(null);
    rlMenuView = null;
  }
}
