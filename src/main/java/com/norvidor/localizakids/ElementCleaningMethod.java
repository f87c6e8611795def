/*
 * Plain NamedItem subclass: inherited id and name, nothing else.
 */
package com.norvidor.localizakids;

public class ElementCleaningMethod extends NamedItem
{
	public ElementCleaningMethod(int id, String name)
	{
		super(id, name);
	}
}
