/*
 * Implemented by objects that report a list of string keys for recycling.
 */
package com.chat.util;

import java.util.List;

/**
 * View 因复用或重新利用等重新编码
 * 
 * 
 */
public interface RecycleAble {
	public List<String> getRecycleKeys();
}
