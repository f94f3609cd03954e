package com.dalrerio.util;

public interface OnShoppingCartChangeListener {
	
	/**
	 * 返回修改后的商品数据
	 * @param s 商品数据
	 * @param str 商品数据对应的key
	 */
    public void onDataChange(String s, String str);

    /**
     * 改变价格
     * @param isSelect 商品是否被选中
     */
    public void onSelectItem(boolean isSelect);

}
