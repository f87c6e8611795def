/*
 * A NamedItem adding nothing: only the inherited id and name.
 */
package com.norvidor.localizakids;

public class ContainerType extends NamedItem
{
	public ContainerType(int id, String name)
	{
		super(id, name);
	}
}
