/*
 * Adopts another PostEntity's columns and the very same image list objects.
 */
package net.calretor.everdrop.core.entities;

public class EverPostEntity extends PostEntity {

	public EverPostEntity(final PostEntity posteEntity) {
		copyEntity(posteEntity);
	}
}
