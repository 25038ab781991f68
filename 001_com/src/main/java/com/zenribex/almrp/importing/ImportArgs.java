package com.zenribex.almrp.importing;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable class containing all of the information associated with a particular enqueued import
 * job. Each object carries a randomly generated job UUID that identifies the job.
 */
public class ImportArgs {
	
	// INSTANCE VARIABLES.
	private final UUID    jobUuid;
	private final String  importableIid;	
	private final Class   importableClass;
	private final String  name;
	private final String  username;
	private final boolean purgeOnly;
	private final boolean forceFullImport;
	
	// CONSTRUCTORS.
	/**
	 * Construct a new ImportArgs object.
	 * 
	 * @param importableIid The ID of the parent object that the data being imported is contained in.
	 * @param importableClass The class of the parent object that the data being imported is contained in.
	 * @param name A human-friendly name for the object, for use in logging messages etc.
	 * @param username The name of the login affiliated with the data being imported.
	 * @param purgeOnly Whether the import is actually a purge-only operation for the indicated object.
	 * @param forceFullImport Whether to make the import a full import regardless of whichever import
	 *        type had been previously specified.
	 */
	public ImportArgs( String importableIid, Class importableClass, String name, String username, boolean purgeOnly, boolean forceFullImport ){
		jobUuid = UUID.randomUUID();
		this.importableIid = importableIid;
		this.importableClass = importableClass;
		this.name = name;
		this.username = username;
		this.purgeOnly = purgeOnly;
		this.forceFullImport = forceFullImport;
	}
	
	/**
	 * Construct a new ImportArgs object as a copy of the indicated original object.
	 * 
	 * @param original The original ImportArgs object to copy.
	 */
	public ImportArgs( ImportArgs original ){
		synchronized( original ){
			jobUuid = original.jobUuid;
			importableIid = original.importableIid;
			importableClass = original.importableClass;
			name = original.name;
			username = original.username;
			purgeOnly = original.purgeOnly;
			forceFullImport = original.forceFullImport;
		}
	}
	
	// ACCESSOR METHODS.
	/**
	 * Get the unique UUID for the import job.
	 * 
	 * @return The unique UUID for the import job.
	 */
	public final UUID getJobUuid(){
		return jobUuid;
	}
	
	/**
	 * Get the ID of the object to import data to.
	 * 
	 * @return The ID of the object to import data to.
	 */
	public final String getImportableIid(){
		return importableIid;
	}
	
	/**
	 * Get the class of the object to import data to.
	 * 
	 * @return The class of the object to import data to.
	 */
	public final Class getImportableClass(){
		return importableClass;
	}
	
	/**
	 * Get the human-friendly name for the object to import data to.
	 * 
	 * @return The human-friendly name for the object to import data to.
	 */
	public final String getName(){
		return name;
	}
	
	/**
	 * Get the name associated with the login to import data with.
	 * 
	 * @return The name associated with the login to import data with.
	 */
	public final String getUsername(){
		return username;
	}
	
	/**
	 * Get whether the import is to be a purge-only operation.
	 * 
	 * @return Whether the import is to be a purge-only operation.
	 */
	public final boolean getPurgeOnly(){
		return purgeOnly;
	}
	
	/**
	 * Get whether to make the import a full (as opposed to incremental) import.
	 * 
	 * @return Whether to make the import a full (as opposed to incremental) import.
	 */
	public final boolean getForceFullImport(){
		return forceFullImport;
	}
	
	// UTILITY METHODS.
	/**
	 * Determine whether this ImportArgs object is equal to another. Two ImportArgs objects are
	 * considered equal to one another if the following instance variables are equal (as evaluated
	 * using Objects.equals(), not ==):
	 * <ul>
	 *     <li>jobUuid</li>
	 *     <li>importableClass</li>
	 *     <li>name</li>
	 *     <li>username</li>
	 *     <li>purgeOnly</li>
	 *     <li>forceFullImport</li>
	 * </ul>
	 * 
	 * @param thatObj Another object to compare this object to.
	 * @return Whether this object is equal to thatObj.
	 */
	@Override
	public boolean equals( Object thatObj ){
		boolean equals;
		if( thatObj == null ){
			equals = false;
		} else if( this == thatObj ){
			equals = true;
		} else if( ( thatObj instanceof ImportArgs ) == false ){
			equals = false;
		} else {
			synchronized( thatObj ){
				synchronized( this ){
					ImportArgs that = (ImportArgs)thatObj;
					equals = (
							Objects.equals( jobUuid, that.jobUuid ) &&
							Objects.equals( importableClass, that.importableClass ) &&
							Objects.equals( name, that.name ) &&
							Objects.equals( username, that.username ) &&
							Objects.equals( purgeOnly, that.purgeOnly ) &&
							Objects.equals( forceFullImport, that.forceFullImport )
					);
				}
			}
		}
		return equals;
	}
}
