/*
 * Keeps an ordered list of ResourceInfo entries, each holding only a name, in the order
 * addResourceInfo was called.
 */
package com.sylerex.development.tool;

import java.util.ArrayList;

/**
 * The parts of one split resource file, in their order.
 */
public class ResourcePack {
	private ArrayList<ResourceInfo> mResources = new ArrayList<ResourceInfo>();

	public ResourcePack(String fileId, String path) {
	}

	public void addResourceInfo(String name, String path) {
		mResources.add(new ResourceInfo(name));
	}

	public int getResourceNumber() {
		return mResources.size();
	}

	/**
	 * The index must lie in 0..getResourceNumber()-1; ArrayList throws IndexOutOfBoundsException
	 * otherwise.
	 */
	public ResourceInfo getResource(int index) {
		return mResources.get(index);
	}

	public static class ResourceInfo {
		private String mName;

		ResourceInfo(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}
}
