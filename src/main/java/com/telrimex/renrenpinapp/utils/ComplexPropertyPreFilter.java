package com.telrimex.renrenpinapp.utils;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * fastjson属性过滤：列出的类只输出列出的属性，其他类输出全部属性
 */
public class ComplexPropertyPreFilter implements PropertyPreFilter {
	private Map<Class<?>, String[]> includes = new HashMap<Class<?>, String[]>();

	public void setIncludes(Map<Class<?>, String[]> includes) {
		this.includes = includes;
	}

	@Override
	public boolean apply(JSONSerializer serializer, Object source, String name) {
		if (source == null)
			return true;
		for (Map.Entry<Class<?>, String[]> e : includes.entrySet()) {
			if (e.getKey().isInstance(source))
				return Arrays.asList(e.getValue()).contains(name);
		}
		return true;
	}
}
