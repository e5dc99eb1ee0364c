/*
 * Holds a user override for a symbol: the symbol it replaces, the name to display and the text to
 * input.
 */
package com.valsaro.inputmethod.service.symbol;

public final class CustomSymbol{
	//原始符号
	String originalSymbol;		
	//自定义显示名称
	public String showName;	
	//自定义输入内容
	public String inputContent;
	public CustomSymbol(String originalSymbol,String showName,String inputContent){
		this.originalSymbol = originalSymbol;
		this.showName = showName;
		this.inputContent = inputContent;
	}
	
	/**
	 * Returns true when all three fields match by equals, and false for null. This object's own
	 * fields must be non-null.
	 */
	public final boolean isSameAs(CustomSymbol s){
		if(null == s){
			return false;
		}
		if (this == s){
			return true;
		}
		if(!originalSymbol.equals(s.originalSymbol)){
			return false;
		}
		if(!showName.equals(s.showName)){
			return false;
		}
		if(!inputContent.equals(s.inputContent)){
			return false;
		}
		
		return true;
	}
}
