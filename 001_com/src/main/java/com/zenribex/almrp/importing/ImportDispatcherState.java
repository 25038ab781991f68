package com.zenribex.almrp.importing;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An immutable simple data structure class containing information on the state of an
 * ImportDispatcher.
 */
public class ImportDispatcherState {

	// INSTANCE VARIABLES.
	private final Set<String> enqueuedImportableIids;
	private final Map<String,String> activeLogFilePaths;
	
	// CONSTRUCTORS.
	/**
	 * Construct a new ImportDispatcherState object.
	 * 
	 * @param enqueuedImportableIids The IDs of the parent objects that data to import is contained
	 *        in.
	 * @param activeLogFilePaths A map of the paths of any active log files, with the keys being IDs of
	 *        the parent objects that data is being imported to, and the values being the paths of the
	 *        log files for those objects.
	 */
	public ImportDispatcherState( Set<String> enqueuedImportableIids, Map<String,String> activeLogFilePaths ){
		this.enqueuedImportableIids = Collections.unmodifiableSet( enqueuedImportableIids );
		this.activeLogFilePaths = Collections.unmodifiableMap( activeLogFilePaths );
	}
	
	// ACCESSOR METHODS.
	/**
	 * Get the IDs of the parent objects that data to import is contained in.
	 * 
	 * @return The IDs of the parent objects that data to import is contained in.
	 */
	public final Set<String> getEnqueuedImportableIids(){
		return enqueuedImportableIids;
	}
	
	/**
	 *  Get a map of the paths of any active log files, with the keys being IDs of the parent objects
	 *  that data is being imported to, and the values being the paths of the log files for those
	 *  objects.
	 *  
	 * @return A map of the paths of any active log files, with the keys being IDs of the parent
	 *         objects that data is being imported to, and the values being the paths of the log files
	 *         for those objects.
	 */
	public final Map<String,String> getActiveLogFilePaths(){
		return activeLogFilePaths;
	}
	
	// UTILITY METHODS.
	/**
	 * Determine whether this ImportDispatcherState object is equal to another. Two
	 * ImportDispatcherState objects are considered equal to one another if the following instance
	 * variables are equal (as evaluated using Objects.equals(), not ==):
	 * <ul>
	 *     <li>enqueuedImportableIids</li>
	 *     <li>activeLogFilePaths</li>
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
		} else if( ( thatObj instanceof ImportDispatcherState ) == false ){
			equals = false;
		} else {
			synchronized( thatObj ){
				synchronized( this ){
					ImportDispatcherState that = (ImportDispatcherState)thatObj;
					equals = (
							Objects.equals( enqueuedImportableIids, that.enqueuedImportableIids ) &&
							Objects.equals( activeLogFilePaths, that.activeLogFilePaths )
					);
				}
			}
		}
		return equals;
	}

	@Override
	public int hashCode(){
		return Objects.hash( enqueuedImportableIids, activeLogFilePaths );
	}
}
