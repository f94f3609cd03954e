package com.dalrerio.util;

public interface OnShoppingCartChangeListener {
	
	/**
	 * 返回修改后的商品数据
	 * @param selectCount 选中的商品数
	 * @param selectMoney 选中商品的总价
	 */
    public void onDataChange(String selectCount, String selectMoney);

    /**
     * 改变价格
     * @param isSelect 商品是否被选中
     */
    public void onSelectItem(boolean isSelect);

}
