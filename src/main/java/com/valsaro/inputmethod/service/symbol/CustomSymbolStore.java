/*
 * Keeps user symbol overrides in a map keyed by the original symbol. It converts that map to and
 * from a JSON array of objects with the keys originalSymbol, customShowName and
 * customInputContent, and toJson and loadFromJson must use the same key names for a round trip to
 * work.
 */
package com.valsaro.inputmethod.service.symbol;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomSymbolStore{
	
	/**
	 * Stays null until addSymbol or loadFromJson creates it.
	 */
	public HashMap<String, CustomSymbol> symbols = null;
	/**
	 * 将自定义的符号转换为json字符串
	 */
	public final String toJson(){

		JSONArray json = new JSONArray();
		try {
			// If symbols is still null, this loop throws and the catch turns that into a null
			// result.
			for (Map.Entry<String, CustomSymbol> entry : symbols.entrySet()) {
				String originalSymbol = entry.getKey();
				CustomSymbol customSymbol = entry.getValue();
				if (customSymbol == null) {
					continue;
				}
				String customShowName = customSymbol.showName;
				String customInputContent = customSymbol.inputContent;
				/**
				 * 验证字段是否合规
				 */
				if (!TextUtils.isEmpty(originalSymbol) && !TextUtils.isEmpty(customShowName)
						&& !TextUtils.isEmpty(customInputContent)) {
					/**
					 * 写入json list中, 格式如下
					 * {
					 * 	customShowName:"大陆"
					 * 	customInputContent:"沪"
					 * 	originalSymbol:"顧"
					 * }
					 */
					JSONObject ob = new JSONObject();

					ob.put("originalSymbol",originalSymbol);
					ob.put("customShowName", customShowName);
					ob.put("customInputContent",customInputContent);

					json.put(ob);
				}
			}

		}catch (Exception e) {
			return null;
		}
		return json.toString();
	}
	
	/**
	 * Returns false only for null or for a symbol identical to the stored one. Otherwise it puts
	 * the entry for that original symbol, replacing any earlier override.
	 */
	public final boolean addSymbol(CustomSymbol s){

		if(s == null){
			return false;
		}
		if(null == symbols){
			symbols = new HashMap<String, CustomSymbol>();
		}

		//如果和已设置的符号一样，则返回修改失败
		if(s.isSameAs(symbols.get(s.originalSymbol))){
			return false;
		}
		//以原始符号为键保存
		symbols.put(s.originalSymbol, s);

		return true;
	}

	/**
	 * Json是json list，格式如下
	 * [{
	 * 	originalSymbol:""
	 * 	customShowName:""
	 * 	customInputContent:"",
	 * },{
	 * 	originalSymbol:""
	 * 	customShowName:""
	 * 	customInputContent:"",
	 * }, ...]
	 * @param json
	 */
	public final boolean loadFromJson(String json) {

		try {
			JSONArray customSymbols = new JSONArray(json);
			// The old map is replaced only after the text parses as an array. If an element fails
			// after that, the method returns false and the new map keeps the entries read so far.
			this.symbols = new HashMap<String, CustomSymbol>();
			for (int i = 0; i < customSymbols.length(); i++) {
				JSONObject customSymbolJsonObj = customSymbols.optJSONObject(i);//optJSONObject(index)指定Item的JSONObject.
				String originalSymbol = customSymbolJsonObj.optString("originalSymbol");
				String customShowName = customSymbolJsonObj.optString("customShowName");
				String customInputContent = customSymbolJsonObj.optString("customInputContent");

				// Objects missing any of the three values are skipped without notice; if the same
				// original symbol appears twice, the last one wins.
				if(TextUtils.isEmpty(originalSymbol) || TextUtils.isEmpty(customShowName) || TextUtils.isEmpty(customInputContent)){
					continue;
				}
				this.symbols.put(originalSymbol, new CustomSymbol(originalSymbol, customShowName, customInputContent));
			}
			
		}catch(Exception e){
			return false;
		}
		return true;  
	}  
}
