/*
 * Immutable menu entry holding a label, an image value and an id that the menu code dispatches on.
 */
package com.belrivio.live;

/*
 * 菜单项：名称、图标、分派用的id
 */
public class MainMenuItem {
	private String name;
	private int image;
	private int id;

	public MainMenuItem(String name, int image, int id) {
		this.name = name;
		this.image = image;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}

	public int getId() {
		return id;
	}
}
