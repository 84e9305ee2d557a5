/*
 * Fills BoostFragment's five @BindView fields from a view tree and clears them again. The
 * constructor looks up each id under source and casts the view to the field's type; unbind nulls
 * each field and then the target.
 */
package com.solnerix.subscribers.boost_subview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnerix.subscribers.R;
import com.solnerix.subscribers.view.CloseCustomButton;
import com.solnerix.subscribers.view.SearchCustomButton;

public class BoostFragment_ViewBinding<T extends BoostFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BoostFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", SearchCustomButton.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", CloseCustomButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.idGroupId, "field 'radioGroup'", RadioGroup.class);
    target.rbByChannel = Utils.findRequiredViewAsType(source, R.id.idByChannelName, "field 'rbByChannel'", RadioButton.class);
    target.rbByVideos = Utils.findRequiredViewAsType(source, R.id.idVideo, "field 'rbByVideos'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSearch = null;
    target.btnClose = null;
    target.radioGroup = null;
    target.rbByChannel = null;
    target.rbByVideos = null;

    this.target = null;
  }
}
