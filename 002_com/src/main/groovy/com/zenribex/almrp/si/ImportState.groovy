/*
 * Holds one import's status code, file paths and diff flag.
 */
package com.zenribex.almrp.si

public class ImportState {
    
    Integer stateCode
    
    String filePath
    
    Boolean isDiff
    
    String dbFilePath
    
}
