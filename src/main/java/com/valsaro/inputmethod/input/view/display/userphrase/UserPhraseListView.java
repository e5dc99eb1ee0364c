/*
 * Builds the phrase list screen for one category and acts as both data source and action listener
 * for its UserPhraseListAdapter, so all row events come back here. createView must run before
 * setGroupData or any action, because it creates the list, the add button and the empty tip that
 * those methods touch. Phrase rows are read from groupData. Actions update groupData in place,
 * notify the adapter and report to UserPhraseCallback with the category id, a position or a
 * phrase. Read-only mode drops the header row and hides the group indicators.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valsaro.inputmethod.input.view.controller.DialogHost;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

public final class UserPhraseListView
    implements UserPhraseListAdapter.GroupActionListener, UserPhraseListAdapter.GroupDataSource {
  private Button addButton;
  int categoryId;
  UserPhraseCallback callback;
  private Context context;
  UserPhraseGroup groupData;
  private TextView emptyTip;
  private boolean multiSelect;
  ExpandableListView listView;
  private UserSettings settings;
  private UserPhraseListAdapter adapter;
  private boolean readOnly;
  private boolean sortEnabled;
  private DialogHost dialogHelper;

  /**
   * The read-only, sort and multi-select flags are read from the callback once, here, so later
   * changes in the callback are not seen.
   */
  public UserPhraseListView(Context context, UserPhraseCallback callback,
      int categoryId, UserSettings settings, DialogHost dialogHost) {
    this.context = context;
    this.categoryId = categoryId;
    this.callback = callback;
    this.settings = settings;
    this.readOnly = callback.isReadOnly();
    this.sortEnabled = callback.isSortEnabled();
    this.multiSelect = callback.isMultiSelect();
    this.dialogHelper = dialogHost;
  }

  /**
   * Click on the header row; it reports the category id through onPhraseDeleted, just as the
   * empty-state add button does.
   */
  private void onFootClick(View v) {
    if (this.callback != null) {
      this.callback.onPhraseDeleted(this.categoryId);
    }
  }

  private void showEmptyViews() {
    this.addButton.setVisibility(View.VISIBLE);
    this.emptyTip.setVisibility(View.VISIBLE);
    this.listView.setVisibility(View.GONE);
  }

  private void collapseGroup(int position) {
    if (this.listView != null) {
      this.listView.collapseGroup(position);
    }
  }

  @Override
  public int countGroups() {
    if (this.groupData == null) {
      return 0;
    }
    return this.groupData.size();
  }

  /**
   * Tapping a phrase passes its text to onPhraseAdded.
   */
  @Override
  public void onGroupClicked(int position) {
    if (this.callback != null) {
      this.callback.onPhraseAdded(this.groupData.getPhraseContent(position));
    }
  }

  /**
   * Null or empty data shows the add button and the tip and hides the list. Non-empty data
   * hides the add button and the tip and makes the list visible.
   */
  public void setGroupData(UserPhraseGroup groupData) {
    this.groupData = groupData;
    if (this.groupData == null || this.groupData.isEmpty()) {
      this.showEmptyViews();
    } else {
      this.addButton.setVisibility(View.GONE);
      this.emptyTip.setVisibility(View.GONE);
      this.listView.setVisibility(View.VISIBLE);
    }
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Reports the category id and the row position through onPhraseMoved.
   */
  @Override
  public void onModifyClicked(int position) {
    if (this.callback != null) {
      this.callback.onPhraseMoved(this.categoryId, position);
    }
  }

  @Override
  public boolean isCompactMode() {
    // When this returns false, the adapter caps each phrase at three lines.
    if (this.settings != null) {
      return this.settings.userPhraseShowAll;
    }
    return false;
  }

  public final View createView() {
    View root = LayoutInflater.from(this.context)
        .inflate(R.layout.user_phrase_list_view, null);
    this.addButton = (Button) root.findViewById(R.id.add_button_null);
    this.addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        if (UserPhraseListView.this.callback != null) {
          UserPhraseListView.this.callback.onPhraseDeleted(UserPhraseListView.this.categoryId);
        }
      }
    });
    this.emptyTip = (TextView) root.findViewById(R.id.no_user_phrase_tip);
    this.listView = (ExpandableListView) root.findViewById(R.id.user_phrase_expand_list_view);
    this.listView.setGroupIndicator(null);
    this.listView.setDivider(null);
    this.listView.setClickable(false);
    // The header view is added above the rows only when editing is allowed. When it is present,
    // list position 0 is this header rather than the first phrase.
    if (!this.readOnly) {
      ExpandableListView listViewLocal = this.listView;
      View footer = LayoutInflater.from(this.context)
          .inflate(R.layout.user_phrase_list_foot_view, null);
      footer.setOnClickListener(clicked -> onFootClick(clicked));
      listViewLocal.addHeaderView(footer);
    }
    this.adapter =
        new UserPhraseListAdapter(this.context, false, this, this.readOnly, this, UserPhraseListAdapter.ListDisplayMode.MENU, this.dialogHelper);
    // Hides the expand arrow even when indicators are not hidden.
    this.adapter.showExpandArrow = false;
    this.listView.setAdapter(this.adapter);
    // Keeps only one group expanded at a time
    this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition) {
        // Collapses every other group; with four groups, expanding group 2 collapses groups 0, 1
        // and 3. It reads groupData.size(), so data must be set before any group expands.
        int count = UserPhraseListView.this.groupData.size();
        int i = 0;
        while (i < count) {
          if (groupPosition != i) {
            UserPhraseListView.this.listView.collapseGroup(i);
          }
          ++i;
        }
      }
    });
    return root;
  }

  @Override
  public void onDeleteClicked(int position) {
    // Collapses first so that the open action row does not carry over to the phrase that slides
    // into this position. The callback gets the entry before it is removed, while the position
    // still points at it.
    this.collapseGroup(position);
    this.callback.onPhraseEdited(this.groupData.getPhrase(position));
    this.groupData.removePhrase(position);
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
    // Removing the last phrase switches the screen to the empty state.
    if (this.groupData.isEmpty()) {
      this.showEmptyViews();
    }
  }

  @Override
  public void onSetTopClicked(int position) {
    this.collapseGroup(position);
    this.groupData.moveToTop(position);
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
    // Brings the list back to the top so the moved phrase is in view.
    this.listView.smoothScrollToPosition(0);
  }

  @Override
  public String getGroupText(int position) {
    if (this.groupData == null) {
      return null;
    }
    return this.groupData.getPhraseContent(position);
  }
}
