/*
 * Holds an item's name, image int and description, which only the three-argument constructor sets
 * and the getters read.
 */
package com.lordavel.smite.builds.russia;

public class Item {
	
	private String name;
	private int image;
	private String descript;

	public Item(){
		super();
	}
	
	public Item(String name, int image, String stats_descript) {
		super();
		this.name = name;
		this.image = image;
		this.descript = stats_descript;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}

	public String getDescript() {
		return descript;
	}

}
