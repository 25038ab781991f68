package com.zenribex.almrp.si

import grails.util.Holders
import groovy.json.JsonBuilder
import groovy.util.logging.Slf4j
import org.springframework.stereotype.Controller

/** 
 * QueryController
 * 
 * This class is the primary REST API for the ALMRP-Import-Service.  The 
 * results from the methods in this controller are returned as JSON and 
 * contain an integer field called 'errorCode'.  When errorCode equals 
 * QueryErrorCodes.SUCCESS, the method completed as expected.  The values 
 * of errorCode are defined by the QueryErrorCodes class.
 */ 
@Slf4j
@Controller
class QueryController {
  def authenticationService = Holders.grailsApplication.mainContext.getBean('authenticationService')
  def sessionService = Holders.grailsApplication.mainContext.getBean('sessionService')
  def zenribexProductService = Holders.grailsApplication.mainContext.getBean('zenribexProductService')
  
  /** 
   * getVersion
   * 
   * This method returns the application version and the REST API 
   * protocol version of this application.
   */ 
  def getVersion() {
    log.info('Entering /query/getVersion call...')
    Integer errorCode = QueryErrorCodes.SUCCESS
    String protocolVersion = '3'
    log.info('Getting application version...')
    String productVersion = grailsApplication.metadata.getApplicationVersion()
    def jsonBody = new JsonBuilder([
      errorCode:errorCode,
      protocolVersion:protocolVersion,
      productVersion:productVersion
    ])
    log.info('Rendering /query/getVersion values.')
    render text:jsonBody.toPrettyString()
  }

  /** 
   * createSession
   * 
   * This method creates a communications session between the client 
   * application and this server and returns its session UUID as 'suuid'.
   * 
   * The caller must provide the correct module password and a valid ALMRP 
   * instance UUID.  See the AuthenticationService class for details about 
   * the ALMRP instance UUID.
   */ 
  def createSession(String password, String auuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    String sessionUuid = ''
    if ( authenticationService.validatePassword(password) ) {
      // Binds the ALMRP UUID if none is bound yet; a different bound UUID is a conflict.
      authenticationService.setAlmrpUuidIfUnbound(auuid)
      if ( authenticationService.validateAlmrpUuid(auuid) ) {
        String clientIpAddress = request.getHeader("Client-IP")
        if (clientIpAddress == null) {
          clientIpAddress = request.getHeader("X-Forwarded-For")
        }
        if (clientIpAddress == null) {
          clientIpAddress = request.getRemoteAddr()
        }
        sessionUuid = sessionService.createSession(clientIpAddress)
      } else {
        errorCode = QueryErrorCodes.ALMRP_BIND_CONFLICT
      }
    } else {
      errorCode = QueryErrorCodes.INVALID_PASSWORD
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode, suuid:sessionUuid])
    render text:jsonBody.toPrettyString()
  }
  
  /** 
   * closeSession
   * 
   * This method closes the communications session with the given 
   * session UUID.  If the session is not valid, then errorCode 
   * INVALID_SESSION is returned.
   */ 
  def closeSession(String suuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      sessionService.closeSession(suuid)
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode])
    render text:jsonBody.toPrettyString()
  }

  /** 
   * forceBind
   * 
   * This method replaces any existing ALMRP instance UUID with the 
   * parameter auuid and deletes all SQLite backup states.  The client 
   * must pass the correct module password for this method to modify 
   * anything.
   */ 
  def forceBind(String password, String auuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( authenticationService.validatePassword(password) ) {
      if ( !authenticationService.changeAlmrpUuid(auuid) ) {
        errorCode = QueryErrorCodes.INVALID_ALMRP_UUID
      } else {
        zenribexProductService.deleteAllSqliteBackupStates()
      }
    } else {
      errorCode = QueryErrorCodes.INVALID_PASSWORD
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode])
    render text:jsonBody.toPrettyString()
  }

  /** 
   * changePassword
   * 
   * This method changes the module password.  The parameter suuid must 
   * be a valid session UUID.
   */ 
  def changePassword(String suuid, String password, String newpassword) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      if ( !authenticationService.changePassword(password, newpassword) ) {
        errorCode = QueryErrorCodes.INVALID_PASSWORD
      }
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode])
    render text:jsonBody.toPrettyString()
  }

  /** 
   * getServerInfo
   * 
   * This method returns the unique ID of the server computer as 'uuid' 
   * and the product servers installed on it as 'productServers', 
   * provided the session UUID is valid.
   */ 
  def getServerInfo(String suuid) {
    def serverInfo = [:]
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      serverInfo['uuid'] = authenticationService.getServerUuid()
      serverInfo['productServers'] = zenribexProductService.getProductServers()
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode, serverInfo:serverInfo])
    render text:jsonBody.toPrettyString()
  }

  /** 
   * getTTProjectsInfo
   * 
   * This method returns the projects available for import on the server,
   * along with their meta data, provided the session UUID is valid.
   */ 
  def getTTProjectsInfo(String suuid) {
    def ttProjectsInfo = []
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      ttProjectsInfo = zenribexProductService.getTTProjectsInfo()
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode, ttProjectsInfo:ttProjectsInfo])
    render text:jsonBody.toPrettyString() 
  }

  /** 
   * deleteImport
   * 
   * This method deletes the SQLite backup state associated with the 
   * database specified by the dbuuid parameter.  It fails when an import 
   * of that database is active in the session.
   */ 
  def deleteImport(String suuid, String dbuuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      if ( zenribexProductService.validateSqliteDbUuidForm(dbuuid) ) {
        def importState = sessionService.getImportState(suuid, dbuuid)
        if ( importState == null ) {
          zenribexProductService.deleteSqliteBackupState(dbuuid)
        } else {
          errorCode = QueryErrorCodes.IMPORT_ALREADY_ACTIVE
        }
      } else {
        errorCode = QueryErrorCodes.INVALID_DB_UUID
      }
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode])
    render text:jsonBody.toPrettyString() 
  }

  /** 
   * beginImport
   * 
   * This method begins an asynchronous backup of the database specified 
   * by dbuuid for a new import in the session.  Its progress is available 
   * through getImportState.
   */ 
  def beginImport(String suuid, String dbuuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      if ( zenribexProductService.validateSqliteDbUuid(dbuuid) ) {
        Boolean created = false
        def backupDoneFn = null
        (created, backupDoneFn) = sessionService.createImport(suuid, dbuuid)
        if (created) {
          zenribexProductService.beginBackupSqliteDb(dbuuid, backupDoneFn)
        } else {
          errorCode = QueryErrorCodes.IMPORT_ALREADY_ACTIVE
        }
      } else {
        errorCode = QueryErrorCodes.INVALID_DB_UUID
      }
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode])
    render text:jsonBody.toPrettyString() 
  }

  /** 
   * getImportState
   * 
   * This method returns the state code of the import of the database with 
   * unique identifier dbuuid, as defined by ImportStateCodes, and whether 
   * the import is a diff.
   * 
   * NOTE: the file paths of the import are not returned to the client.
   */ 
  def getImportState(String suuid, String dbuuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    Integer stateCode = ImportStateCodes.UNKNOWN
    Boolean isDiff = false
    if ( sessionService.validateSession(suuid) ) {
      def importState = sessionService.getImportState(suuid, dbuuid)
      if (importState != null) {
        stateCode = importState.stateCode
        isDiff = importState.isDiff        
      } else {
        errorCode = QueryErrorCodes.INVALID_DB_UUID
      }
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode, stateCode:stateCode, isDiff:isDiff])
    render text:jsonBody.toPrettyString()
  }

  /** 
   * getImportDownload
   * 
   * This method returns the import file.  A forcedb value other than '0' 
   * returns the database file instead.  When the download is not 
   * possible, the response status is set to 404.
   */ 
  def getImportDownload(String suuid, String dbuuid, String forcedb) {    
    Boolean downloadOk = true
    if ( sessionService.validateSession(suuid) ) { 
      def importState = sessionService.getImportState(suuid, dbuuid)
      if (importState != null) { 
        if ( (importState.stateCode==ImportStateCodes.DOWNLOAD)&&(importState.filePath!=null) ) {
          def importDownload = null 
          if ( forcedb != '0' ) {
            importDownload = new File(importState.dbFilePath)
          } else {
            importDownload = new File(importState.filePath)
          }  
          response.setContentType('application/x-download')
          response.setHeader 'Content-Disposition', "attachment;filename=${importDownload.getName()}"
          importDownload.withInputStream {
            response.outputStream << it
          }
        } else {
          downloadOk = false
          log.warn('Attempt to download from import not ready for download.')
        }
      } else {
        downloadOk = false
        log.warn('Attempt to download from invalid import in valid session.')
      }
    } else {
      downloadOk = false
      log.warn('Attempt to download from invalid session.')
    }
    if ( !downloadOk ) {
      response.status = 404
    }
  }

  /** 
   * endImport
   * 
   * This method closes the import of the database having unique ID
   * dbuuid in the session.
   */ 
  def endImport(String suuid, String dbuuid) {
    Integer errorCode = QueryErrorCodes.SUCCESS
    if ( sessionService.validateSession(suuid) ) {
      sessionService.closeImport(suuid, dbuuid)      
    } else {
      errorCode = QueryErrorCodes.INVALID_SESSION
    }
    def jsonBody = new JsonBuilder([errorCode:errorCode])
    render text:jsonBody.toPrettyString() 
  }

}
