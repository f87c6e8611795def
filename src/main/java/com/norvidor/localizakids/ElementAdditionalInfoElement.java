/*
 * A NamedItem adding nothing beyond the inherited id and name.
 */
package com.norvidor.localizakids;

public class ElementAdditionalInfoElement extends NamedItem
{
	public ElementAdditionalInfoElement(int id, String name)
	{
		super(id, name);
	}
}
