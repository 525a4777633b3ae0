/*
 * Calls setChanged before each notify, since Observable otherwise skips notifying observers.
 */
package com.ixvivel.tcpz.view.record;

import java.util.Observable;

/**
 * 分类标签的单选：通知所有标签哪一个被选中
 */
public class TagObservable extends Observable {

	public TagObservable(TagGroupLayout group) {
	}

	@Override
	public void notifyObservers(Object selected) {
		setChanged();
		super.notifyObservers(selected);
	}
}
