/*
 * Plain NamedItem subclass holding only the inherited id and name.
 */
package com.norvidor.localizakids;

public class ElementCleaningTool extends NamedItem
{
	public ElementCleaningTool(int id, String name)
	{
		super(id, name);
	}
}
