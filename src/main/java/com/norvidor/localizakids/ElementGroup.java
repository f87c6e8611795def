/*
 * CreateGroupActivity builds one with id 0 and the typed name.
 */
package com.norvidor.localizakids;

public class ElementGroup extends NamedItem
{
	public ElementGroup(int id, String name)
	{
		super(id, name);
	}
}
