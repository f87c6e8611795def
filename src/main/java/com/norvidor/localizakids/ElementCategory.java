/*
 * A NamedItem with only the inherited id and name.
 */
package com.norvidor.localizakids;

public class ElementCategory extends NamedItem
{
	public ElementCategory(int id, String name)
	{
		super(id, name);
	}
}
