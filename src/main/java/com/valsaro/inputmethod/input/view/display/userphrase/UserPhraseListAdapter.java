/*
 * Expandable list adapter in which each group row is one phrase text and each group has exactly
 * one child row holding modify, delete and set-top buttons. Row count and text come from
 * GroupDataSource. Every button reports the group position to GroupActionListener, which owns the
 * data; the adapter keeps none and returns null items and zero ids. When a DialogHost is given, a
 * long press on a phrase goes through a confirmation dialog to the same delete action.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.input.view.controller.DialogHost;
import com.valsaro.inputx.R;

public final class UserPhraseListAdapter
    extends BaseExpandableListAdapter {
  private Context context;
  private DialogHost dialogHelper;
  /**
   * Picks the label of the modify button in each child row.
   */
  boolean groupMode;
  private GroupDataSource groupSource;
  private GroupActionListener actionListener;
  private ListDisplayMode displayMode;
  /**
   * The constructor sets this to true; it is package visible so the owner can turn the arrow off
   * after construction.
   */
  boolean showExpandArrow;
  /**
   * When true, the arrow is hidden on every group row, overriding showExpandArrow.
   */
  private boolean hideIndicators;

  public UserPhraseListAdapter(Context ctx, boolean groupMode, GroupActionListener listener, boolean hideExp, GroupDataSource dataSrc, ListDisplayMode mode, DialogHost dialogs) {
    this.context = ctx;
    this.groupMode = groupMode;
    this.actionListener = listener;
    this.displayMode = mode;
    this.groupSource = dataSrc;
    this.hideIndicators = hideExp;
    this.showExpandArrow = true;
    this.dialogHelper = dialogs;
  }

  /**
   * Positive button of the delete dialog: it closes the dialog, then reports the delete if a
   * listener exists.
   */
  private void onDeleteConfirmed(int groupPosition, DialogInterface dialog, int which) {
    dialog.dismiss();
    if (this.actionListener != null) {
      this.actionListener.onDeleteClicked(groupPosition);
    }
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Long press on a phrase asks for confirmation before deleting. Returning true consumes the long
   * click, so the click listener does not run on release.
   */
  private boolean confirmDelete(final int groupPosition, View anchor) {
    // The title, message and button texts are fixed strings. Only the positive button deletes; the
    // negative one only dismisses.
    final Dialog alertDialog = DialogUtil.createAlertDialog(this.context, "温馨提示", "确定删除常用语内容么？", "确认",
        (dialog, which) -> onDeleteConfirmed(groupPosition, dialog, which), "取消",
        (dialog, which) -> dismissDialog(dialog, which));
    this.dialogHelper.showDialog(alertDialog, false);
    return true;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return 0;
  }

  /**
   * Reuses the holder stored in the tag of a recycled row. The three listeners are set again on
   * every call, because a recycled row may now sit under a different group and each listener
   * captures the groupPosition of this call.
   */
  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
    ChildViewHolder childViewHolder;
    if (view == null) {
      childViewHolder = new ChildViewHolder();
      view = LayoutInflater.from(this.context).inflate(R.layout.user_phrase_expand_list_child_item, null);
      childViewHolder.modifyContainer = (LinearLayout) view.findViewById(R.id.modify_btn_container);
      childViewHolder.modifyText = (TextView) view.findViewById(R.id.modify_tv);
      childViewHolder.deleteContainer = (LinearLayout) view.findViewById(R.id.delete_btn_container);
      childViewHolder.setTopContainer = (LinearLayout) view.findViewById(R.id.set_top_btn_container);
      view.setTag(childViewHolder);
    } else {
      childViewHolder = (ChildViewHolder) view.getTag();
    }
    if (this.groupMode) {
      childViewHolder.modifyText.setText(R.string.user_phrase_expand_list_modify_group_text);
    } else {
      childViewHolder.modifyText.setText(R.string.user_phrase_expand_list_modify_text);
    }
    childViewHolder.modifyContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        if (UserPhraseListAdapter.this.actionListener != null) {
          UserPhraseListAdapter.this.actionListener.onModifyClicked(groupPosition);
        }
      }
    });
    childViewHolder.deleteContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        if (UserPhraseListAdapter.this.actionListener != null) {
          UserPhraseListAdapter.this.actionListener.onDeleteClicked(groupPosition);
        }
      }
    });
    childViewHolder.setTopContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        if (UserPhraseListAdapter.this.actionListener != null) {
          UserPhraseListAdapter.this.actionListener.onSetTopClicked(groupPosition);
        }
      }
    });
    return view;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Always one child: the action row under each phrase.
    return 1;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return null;
  }

  @Override
  public int getGroupCount() {
    return this.groupSource.countGroups();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return 0;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean expanded, View view, ViewGroup viewGroup) {
    GroupViewHolder groupViewHolder;
    // The message is built only when debug logging is on.
    if (DebugLog.isEnabled()) {
      StringBuilder stringBuilder = new StringBuilder("getGroupView: ");
      DebugLog.debug("UserPhraseListAdapter", stringBuilder.append(this.displayMode.name()).toString());
    }
    if (view == null) {
      groupViewHolder = new GroupViewHolder();
      view = LayoutInflater.from(this.context).inflate(R.layout.user_phrase_expand_list_group_item, null);
      groupViewHolder.contentText = (TextView) view.findViewById(R.id.group_content_tv);
      groupViewHolder.expandImage = (ImageView) view.findViewById(R.id.expand_img);
      view.setTag(groupViewHolder);
    } else {
      groupViewHolder = (GroupViewHolder) view.getTag();
    }
    groupViewHolder.contentText.setText(this.groupSource.getGroupText(groupPosition));
    groupViewHolder.contentText.setSingleLine(false);
    GroupDataSource groupDataSource;
    groupDataSource = this.groupSource;
    // Compact mode lifts the three-line cap, using 65535 as an effectively unlimited line count.
    if (groupDataSource == null || !groupDataSource.isCompactMode()) {
      groupViewHolder.contentText.setMaxLines(3);
    } else {
      groupViewHolder.contentText.setMaxLines(65535);
    }
    // Without a DialogHost no long-click listener is set, so a long press gives no delete prompt.
    if (this.dialogHelper != null) {
      groupViewHolder.contentText.setOnLongClickListener(longClicked -> UserPhraseListAdapter.this.confirmDelete(groupPosition, longClicked));
    }
    groupViewHolder.contentText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        // The bound position can be stale if the data shrinks before the row is rebound, for
        // example after the last phrase is deleted. The size check drops such clicks instead of
        // passing an out-of-range position.
        if (groupSource.countGroups() > groupPosition && actionListener != null) {
          actionListener.onGroupClicked(groupPosition);
        }
      }
    });
    // Returns before the arrow drawable is set, so rows with hidden indicators skip the expanded
    // state entirely.
    if (this.hideIndicators) {
      groupViewHolder.expandImage.setVisibility(View.GONE);
      return view;
    }
    if (this.showExpandArrow) {
      groupViewHolder.expandImage.setVisibility(View.VISIBLE);
    } else {
      groupViewHolder.expandImage.setVisibility(View.GONE);
    }
    // The arrow image follows the expanded flag that the list passes in on each bind.
    if (expanded) {
      groupViewHolder.expandImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.class_dict_pull_away));
    } else {
      groupViewHolder.expandImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.class_dict_pull_down));
    }
    return view;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  /**
   * Supplies the rows; positions run from 0 to countGroups() minus one.
   */
  public interface GroupDataSource {
    int countGroups();

    boolean isCompactMode();

    String getGroupText(int position);
  }

  /**
   * Receives row actions by group position; every call is skipped when no listener was given.
   */
  public interface GroupActionListener {
    void onGroupClicked(int position);

    void onModifyClicked(int position);

    void onDeleteClicked(int position);

    void onSetTopClicked(int position);
  }

  final class ChildViewHolder {
    public LinearLayout modifyContainer;
    public TextView modifyText;
    public LinearLayout deleteContainer;
    public LinearLayout setTopContainer;
  }

  final class GroupViewHolder {
    public TextView contentText;
    public ImageView expandImage;
  }

  /**
   * In this adapter the mode is only written to the debug log.
   */
  public enum ListDisplayMode {
    MENU,
    ACTIVITY
  }

}
