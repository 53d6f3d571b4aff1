package jp.co.velbemex.android.elenotehd.contents.container;

import android.widget.ArrayAdapter;

import jp.co.velbemex.android.elenotehd.util.TodoComparator;

/**
 * ToDoグループ
 * groupId -1 is the "create group" entry and 0 is "no group"; syncId is the Google task list id
 * of a synced group, null for a local one.
 */
public class TodoGroup {
    /**
     * -1 and 0 are the fixed entries described above; other ids are real groups.
     */
    private int groupId;
    private String groupName;
    private String syncId;
    private long latestSyncPoint;
    /**
     * New groups are deletable and visible unless a setter says otherwise.
     */
    private boolean deletable = true;
    private boolean visible = true;
    private ArrayAdapter<ListData> adapter;
    /**
     * Final and created once per group, so the sort settings live as long as the group object.
     */
    private final TodoComparator comparator = new TodoComparator();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public long getLatestSyncPoint() {
        return latestSyncPoint;
    }

    public void setLatestSyncPoint(long latestSyncPoint) {
        this.latestSyncPoint = latestSyncPoint;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayAdapter<ListData> getAdapter() {
        return adapter;
    }

    public void setAdapter(ArrayAdapter<ListData> adapter) {
        this.adapter = adapter;
    }

    /** The group's own comparator, so its sort tag and order are kept between sorts. */
    public TodoComparator getComparator() {
        return comparator;
    }

    /**
     * The name is what an ArrayAdapter of groups displays for each entry.
     */
    @Override
    public String toString() {
        return groupName;
    }
}
