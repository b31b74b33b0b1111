package com.torberia.goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基础信息（区域或类别）的一项：编号和名称。
 * 基础信息列表的每一行有 t_id、t_name、t_type 三个键，t_type 为 -1 表示区域，-2 表示类别。
 */
public class Goods_T_type_Data {
	private int id;
	private String name;

	public Goods_T_type_Data(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 从基础信息列表中取出某一种（-1 区域，-2 类别）
	 */
	public static List<Goods_T_type_Data> getT_type(ArrayList<HashMap<String, String>> list, int type) {
		List<Goods_T_type_Data> result = new ArrayList<Goods_T_type_Data>();
		if (list == null) {
			return result;
		}
		for (HashMap<String, String> map : list) {
			if (String.valueOf(type).equals(map.get("t_type"))) {
				result.add(new Goods_T_type_Data(Integer.parseInt(map.get("t_id")), map.get("t_name")));
			}
		}
		return result;
	}

}
