/*
 * Holds one symbol group: its name, mode, code and list of SymbolEntry items. Entries are built
 * either from raw name strings, where a trailing backslash and signed number becomes an offset, or
 * supplied directly. SymbolEntry is also a database model whose usage count and update time set
 * its sort order: more used first, then more recently updated, then by data text.
 */
package com.valsaro.inputmethod.service.symbol;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SymbolConfig {
	String code;
	
	public String name;
	public byte mode;
	protected List<SymbolEntry> entries;
	
	public final List<SymbolEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Reuses the existing list when present, so a caller holding the list from getEntries sees it
	 * cleared and refilled; names must not be null.
	 */
	public final void setEntriesFromNames(ArrayList<String> names) {
		if (entries == null) {
			entries = new ArrayList<SymbolEntry>();
		} else {
			entries.clear();
		}
		if (names.size() == 0) {
			return;
		}
		for (String s : names) {
			SymbolEntry entry = new SymbolEntry(s);
			entries.add(entry);
		}
	}
	
	public final void setEntries(List<SymbolEntry> entries) {
		this.entries = entries;
	}
	
	@DbTable(name = "all_symbol_table", maxMemoryCount = 80, maxDatabaseCount = 20)
	public static class SymbolEntry extends BaseModel implements Comparable {
		private String rawName;
		@DbColumn(columnName = "data_content")
		public String data;

		@DbColumn(columnName = "count")
		public int useCount;
		@DbColumn(columnName = "update_time")
		protected long updateTime;
		@DbColumn(columnName = "offset")
		public int offset;
		// a name ending in a backslash and a signed number carries an offset
		private static Pattern suffixPattern = Pattern.compile("(.*)\\\\(-|\\+?)[0-9]\\d*$");
		public SymbolEntry() {
			this.rawName = null;
			data = null;
			offset = 0;
		}
		
		public SymbolEntry(String name) {
			rawName = name;
			offset = 0;
			
			if (name != null
					&& name.lastIndexOf("\\") != -1
					&& suffixPattern.matcher(name).matches()) {
				// The pattern guarantees a number after the last backslash, e.g. "abc\+3" gives
				// data "abc" and offset 3, and "abc\-2" gives offset -2.
				int position = name.lastIndexOf("\\");
				data = name.substring(0, position);
				String postfix = name.substring(position + 1,
						name.length());
				int off = 0;
				try {
					// A suffix too long for an int throws here, and the entry keeps offset 0.
					off = Integer.valueOf(postfix.replace("+", ""));
				} catch (NumberFormatException e) {
					if (DebugLog.isEnabled())
						DebugLog.debug("SymbolData", "parseSymbol NumberFormatException", e);
				}
				offset = off;
			} else {
				data = name;
			}
		}
		
		public SymbolEntry(String d, int off) {
			data = d;
			offset = off;
		}
		
		public final void incrementUseCount() {
			++useCount;
		}

		public final void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public final String getFullName() {
			// An entry parsed from a name returns that exact name, so "abc\+3" stays as is rather
			// than becoming "abc\3".
			if (rawName != null)
				return rawName;

			if (offset != 0)
				return data + "\\" + String.valueOf(offset);
			else
				return data;
		}

		@Override
		public int compareTo(Object other) {
			SymbolEntry target = (SymbolEntry) other;
			if (target == null) {
				return 1;
			}
			if (target.useCount > useCount) {
				return 1;
			}
			if (target.useCount < useCount) {
				return -1;
			}
			if (target.updateTime > updateTime) {
				return 1;
			}
			if (target.updateTime < updateTime) {
				return -1;
			}
			return data.compareTo(target.data);
		}

		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (!(o instanceof SymbolEntry)) {
				return false;
			}
			// Entries match when data and offset match; one with null data matches nothing, not
			// even itself.
			if (data == null) {
				return false;
			}
			SymbolEntry entry = (SymbolEntry) o;
			return entry.data.equals(this.data) && (entry.offset == this.offset);
		}

		@Override
		public int hashCode() {
			return data.hashCode() | offset;
		}
	}
}
