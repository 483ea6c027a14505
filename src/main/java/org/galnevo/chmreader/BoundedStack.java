/*
 * A LIFO stack of at most size elements, kept in a linked list with the top at the front; pop and
 * top return null when empty.
 */
package org.galnevo.chmreader;

import java.util.LinkedList;

public class BoundedStack<T> {
	private int size;
	private LinkedList<T>list;
	
	public BoundedStack(int size){
		this.size = size;
		list = new LinkedList<T>();		
	}
	
	public T top(){
		return list.isEmpty()? null: list.getFirst();
	}
	
	public T pop(){
		return isEmpty() ? null : list.removeFirst();
	}
	
	public void push(T elem){
		// When full, the oldest entry at the bottom is dropped to make room, e.g. size 2 holding
		// B,A, then push C gives C,B.
		if (list.size() < size){
			list.addFirst(elem);
		}else{
			list.removeLast();
			list.addFirst(elem);
		}
	}
	
	public boolean isEmpty(){
		return list.isEmpty();
	}
	
	public void clear(){		
		list.clear();
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(String el : list.toArray(new String[0])){
			sb.append(el).append("--");
		}
		return sb.toString();
	}
}
