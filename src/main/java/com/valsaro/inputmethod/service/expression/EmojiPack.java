/*
 * Describes an emoji pack that is stored as a row of emoji_table and passed between components as
 * a Parcelable. Its sub-items exist in two forms: the items list, and supportItems, a text in
 * which each item's toString is followed by "###" so the list fits one database column. setItems
 * writes both forms, and parseItems rebuilds the list from the text after a load. Fields without
 * DbColumn, such as remark, contents, items, position, isLocal and enabled, exist only in memory
 * and in the parcel.
 */
package com.valsaro.inputmethod.service.expression;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

import java.util.ArrayList;

@DbTable(name = "emoji_table")
public class EmojiPack extends BaseModel implements Parcelable {
	@DbColumn(columnName = "name")
	public String name;

	@DbColumn(columnName = "version")
	public float version;

	@DbColumn(columnName = "update_time")
	public long updateTime;

	@DbColumn(columnName = "support_items")
	public String supportItems;

	@DbColumn(columnName = "parent_content_dir")
	public String parentContentDir;

	@DbColumn(columnName = "base_content_dir")
	public String baseContentDir;

	@DbColumn(columnName = "preview")
	public String preview;

	@DbColumn(columnName = "is_asserts")
	public boolean isAsserts;

	@DbColumn(columnName = "emoji_id")
	public String emojiId;

	@DbColumn(columnName = "author")
	String author;

	@DbColumn(columnName = "desc")
	public String description;

	public String remark;

	String[] contents;

	public ArrayList<Item> items;

	/**
	 * Transient
	 */
	public boolean needsUpdate;

	public boolean isLocal;

	public int position;

	public boolean enabled = false;

	/**
	 * Prepends to the current value on each call, so calling it twice doubles the prefix.
	 */
	public final void prefixPreview(String prefix) {
		preview = prefix + preview;
	}

	public final void setItems(ArrayList<Item> items) {
		this.items = items;
		// Keeps the stored text in step with the list; a null or empty list stores null.
		supportItems = EmojiPack.joinItems(items);
	}

	public final void parseItems() {
		if (TextUtils.isEmpty(supportItems)) return;

		String[] its = StringUtil.splitByString(supportItems, "###");
		if (its == null || its.length == 0) {
			return;
		}

		// Appends to whatever items already holds instead of replacing it, and creates the list
		// only when needed, so it stays null when no piece parses.
		for (String item : its) {
			if (!TextUtils.isEmpty(item)) {
				Item it = parseItem(item);
				if (it != null) {
					if (items == null) {
						items = new ArrayList<EmojiPack.Item>();
					}
					items.add(it);
				}
			}
		}
	}

	/**
	 * Turns one "name=..|dir=..|support=..|version=.." piece into an Item. Pairs that do not split
	 * into exactly two parts, or whose value is empty, "null" or "NULL", leave that field at its
	 * default, and unknown names are ignored.
	 */
	private static Item parseItem(String item) {
		String[] vars = StringUtil.splitByString(item, "|");
		if (vars == null || vars.length == 0) return null;

		Item t = new Item();
		for (String p : vars) {
			String[] pv = StringUtil.splitByString(p, "=");
			// Item.toString writes a null field as the text "null", for example "dir=null", so
			// this check turns it back into null on reading.
			if (pv == null || pv.length != 2 || isEmptyValue(pv[1])) continue;

			if (pv[0].equals("name")) {
				t.name = pv[1];
			} else if (pv[0].equals("dir")) {
				t.dir = pv[1];
			} else if (pv[0].equals("support")) {
				t.support = pv[1];
			} else if (pv[0].equals("version")) {
				t.version = NumberUtils.parseInt(pv[1]);
			}
		}

		return t;
	}

	public static String joinItems(ArrayList<Item> items) {
		if (items == null || items.isEmpty()) return null;
		StringBuilder sb = new StringBuilder();
		for (Item s : items) {
			// Every item, the last one included, is followed by "###", for example
			// "name=a|dir=b|support=c|version=1###".
			sb.append(s.toString()).append("###");
		}

		return sb.toString();
	}

	private static boolean isEmptyValue(String v) {
		if (TextUtils.isEmpty(v)) {
			return true;
		}
		return v.equals("null") || v.equals("NULL");
	}

	public static final class Item implements Parcelable {
		public String dir;

		public String name;

		public String support;

		public int version;

		public Item() {
		}

		public Item(Parcel in) {
			name = in.readString();
			dir = in.readString();
			support = in.readString();
			version = in.readInt();
		}

		/**
		 * Produces the piece format that parseItem reads; changing the keys or separators here
		 * breaks reading of stored supportItems.
		 */
		@Override
		public final String toString() {
			return "name=" + name + "|dir=" + dir + "|support=" + support
					+ "|version=" + version;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		/**
		 * Field order must match the Parcel constructor: name, dir, support, version.
		 */
		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(dir);
			dest.writeString(support);
			dest.writeInt(version);
		}

		public static final Creator<Item> CREATOR = new Creator<Item>() {
			@Override
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes each field in the exact order the Parcel constructor reads it back, so a new field
	 * must be added at the same position in both. Booleans travel as one byte each.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(contents);
		dest.writeTypedList(items);
		dest.writeString(supportItems);
		dest.writeString(preview);
		dest.writeString(emojiId);
		dest.writeString(author);
		dest.writeFloat(version);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(parentContentDir);
		dest.writeString(baseContentDir);
		dest.writeLong(updateTime);
		dest.writeByte((byte) (isAsserts ? 1 : 0));
		dest.writeByte((byte) (needsUpdate ? 1 : 0));
		dest.writeInt(position);
		dest.writeString(remark);
		dest.writeByte((byte) (isLocal ? 1 : 0));
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

	protected EmojiPack(Parcel in) {
		contents = in.createStringArray();
		items = in.createTypedArrayList(Item.CREATOR);
		supportItems = in.readString();
		preview = in.readString();
		emojiId = in.readString();
		author = in.readString();
		version = in.readFloat();
		name = in.readString();
		description = in.readString();
		parentContentDir = in.readString();
		baseContentDir = in.readString();
		updateTime = in.readLong();
		isAsserts = in.readByte() != 0;
		needsUpdate = in.readByte() != 0;
		position = in.readInt();
		remark = in.readString();
		isLocal = in.readByte() != 0;
		enabled = in.readByte() != 0;
	}

	public EmojiPack() {
	}

	public static final Creator<EmojiPack> CREATOR = new Creator<EmojiPack>() {
		public EmojiPack createFromParcel(Parcel source) {
			return new EmojiPack(source);
		}

		public EmojiPack[] newArray(int size) {
			return new EmojiPack[size];
		}
	};
}
