package com.zenribex.almrp.si

import com.zenribex.encryption.DesEncrypter
import com.zenribex.encryption.PasswordHash

import grails.util.Holders

import groovy.util.logging.Slf4j

import org.springframework.stereotype.Service

/**
 * Create (if necessary) and validate authentication values for communicating with the agent
 */

@Slf4j
@Service
class AuthenticationService {
    def configService = Holders.grailsApplication.mainContext.getBean("configService")

    /**
     * Go through controlled process for validating password
     * 
     * @param passwordEncrypted Encrypted password, as received from remote browser
     * @return Boolean Password is valid
     */
    public Boolean validatePassword(String passwordEncrypted) {

        Boolean matches = false

        // Initialize a place to put the Cleartext cleanly
        String passwordCleartext = null

        // Decrypt, get a clean String in clear text!
        passwordCleartext = cleartextFromEncrypted(passwordEncrypted)

        // Verify the decrypted password
        if (passwordCleartext != null) {
            // Compare the password to the stored value
            String hash = configService.getPassword()

            matches = PasswordHash.validatePassword(passwordCleartext, hash)
        }

        return matches
    }
    
    /**
     * Set new password, validate the old one
     * 
     * @param passwordEncrypted     Encrypted password, as received from remote browser
     * @param newPasswordEncrypted  Encrypted newPassword, as received from remote browser
     * @return Boolean              Update was successful
     */
    public Boolean changePassword(String passwordEncrypted, String newPasswordEncrypted) {

        Boolean changed = false

        // Validate the original password
        // If the validation passed for the current password
        if (validatePassword(passwordEncrypted)) {

            // Un-encrypt the new password
            String newPasswordCleartext = cleartextFromEncrypted(newPasswordEncrypted)

            // Finally, set the new password.  We'll key on whether the config saved.
            changed = configService.setPassword(newPasswordCleartext)
        }

        return changed
    }
    
    /**
     * Validate the UUID passed by the agent
     * 
     * @param almrpUuid The UUID provided by the agent
     * @return Boolean Is the UUID valid?
     */
    public Boolean validateAlmrpUuid(String almrpUuid) {

        Boolean valid = false

        if (almrpUuid != null && almrpUuid.length() > 0) {

            if (configService.getAlmrpUuid() == almrpUuid) {
                valid = true
            }
        }

        return valid
    }
    
    /**
     * Change the value of the AlmrpUuid, no matter what
     * 
     * @param almrpUuid The new UUID
     * @return Boolean Successfully changed
     */
    public Boolean changeAlmrpUuid(String almrpUuid) {

        Boolean changed = false

        if (almrpUuid != null && almrpUuid.length() > 0) {
            changed = configService.setAlmrpUuid(almrpUuid)

        }

        return changed
    }
    
    /**
     * Change the value of AlmrpUuid only if it hasn't been changed
     * 
     * @param almrpUuid String
     * @return Boolean Successfully changed
     */
    public Boolean setAlmrpUuidIfUnbound(String almrpUuid) {

        Boolean changed = false
        if (almrpUuid != null && almrpUuid.length() > 0) {
            changed = configService.setAlmrpUuidIfUnbound(almrpUuid)
        }
        return changed
    }
    
    /**
     * Retrieve the server UUID
     * 
     */
    public String getServerUuid() {
        return configService.getServerUuid()
    }
    
    /**
     * Decrypt an encrypted password into clear text
     * 
     * @param encrypted String
     * @return String, null when it cannot be decrypted
     */
    private String cleartextFromEncrypted(String encrypted) {
        
        String cleartext = null
        
        if (encrypted != null) {
            cleartext = new DesEncrypter("<des-passphrase>").decrypt(encrypted)
        }

        return cleartext
    }
    
}
