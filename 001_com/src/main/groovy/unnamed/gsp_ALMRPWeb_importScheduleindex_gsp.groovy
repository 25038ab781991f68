/*
 * Renders the import schedule page as HTML. The head section prints the IDs of currently executing
 * import jobs, then the URLs of the log viewer and of the zenribexQuery actions for active imports,
 * last import info and keepalive. The body, wrapped in a form posting to importSchedule, renders
 * one block per UUID in ttServerUuids, one per UUID in scmServerUuids, and a single block for
 * lServerUuid. Rows read shared model maps: productServers and serverImportables keyed by server
 * UUID, duplicateUuids keyed by importable uuid, and executingJobsList, inProgressLogsMap and
 * triggerNextFireList keyed by internalId. Per-row values are stored with g:set and read back as
 * page variables, so each set must run before its use.
 */
package unnamed

import com.zenribex.almrp.config.SPImportable

import org.grails.gsp.GroovyPage

/**
 * Names used but not declared here, such as executingJobsList or flash, are resolved at render
 * time through the GroovyPage binding that holds the model the controller supplied.
 */
class gsp_ALMRPWeb_importScheduleindex_gsp extends GroovyPage {
public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/importSchedule/index.gsp" }
public Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
printHtmlPart(1)
// Head content is written into this closure and captured by sitemesh captureHead below, so the job
// list and URLs reach the layout's head rather than the body.
createTagBody(1, {->
printHtmlPart(2)
invokeTag('import_schedule_includes','almrp',5,[:],-1)
printHtmlPart(3)
// idx counts the entries printed so far and is compared with the list size to decide on the
// separator.
int idx = 0
for( activeImportIid in (executingJobsList) ) {
printHtmlPart(4)
// Each internalId is printed as given, with no HTML encoding, between two copies of the same
// markup part.
expressionOut.print(activeImportIid)
printHtmlPart(4)
// separator after every entry but the last
if(true && (idx != executingJobsList.size() - 1)) {
printHtmlPart(5)
}
idx++
}
printHtmlPart(6)
// The images directory URL is emitted once so markup in the head can build image paths from it.
expressionOut.print(resource(dir:'images'))
printHtmlPart(7)
invokeTag('createLink','g',11,['controller':("logViewer"),'action':("index")],-1)
printHtmlPart(8)
invokeTag('createLink','g',12,['controller':("zenribexQuery"),'action':("getactiveimports")],-1)
printHtmlPart(9)
invokeTag('createLink','g',13,['controller':("zenribexQuery"),'action':("getlastimportinfo")],-1)
printHtmlPart(10)
invokeTag('createLink','g',14,['controller':("zenribexQuery"),'action':("keepalive")],-1)
printHtmlPart(11)
// The title text is a static part, captured and then wrapped into the title tag by the two
// sitemesh calls that follow.
createTagBody(2, {->
createClosureForHtmlPart(12, 3)
invokeTag('captureTitle','sitemesh',19,[:],3)
})
invokeTag('wrapTitleTag','sitemesh',19,[:],2)
printHtmlPart(13)
})
invokeTag('captureHead','sitemesh',20,[:],1)
printHtmlPart(13)
createTagBody(1, {->
printHtmlPart(2)
// Everything from here to the about dialog is the body of the g:form invoked after this closure.
createTagBody(2, {->
printHtmlPart(14)
invokeTag('header_bar','almrp',23,['userSessionInfo':(userSessionInfo),'helpTopicId':("ImportSchedule")],-1)
printHtmlPart(14)
// Only the View Log link is shown; passing the string "false" turns off the delete, save,
// save-and-close and close buttons.
invokeTag('command_bar','almrp',24,['leftlinks':([['View Log', 'logViewer/index?logfile=logs%2FALMRP.log']]),'delete':("false"),'save':("false"),'saveandclose':("false"),'close':("false")],-1)
printHtmlPart(15)
// flash.duplicateUuidWarning is shown only when truthy, so a null or empty message renders no
// error box.
if(true && (flash.duplicateUuidWarning)) {
printHtmlPart(16)
invokeTag('inline_error_message','almrp',31,['message':(flash.duplicateUuidWarning),'cssClasses':("importschedule-error-box")],-1)
printHtmlPart(17)
}
printHtmlPart(18)
// The empty-state part appears only when both server lists are empty; lServerUuid plays no part in
// this check.
if(true && (ttServerUuids.size() == 0 && scmServerUuids.size() == 0)) {
printHtmlPart(19)
}
printHtmlPart(20)
int ttIdx = 0
for( ttServerUuid in (ttServerUuids) ) {
printHtmlPart(21)
// The server object for this UUID is looked up in productServers and held in ttServerInstance for
// the whole block.
invokeTag('set','g',53,['var':("ttServerInstance"),'value':(productServers[ttServerUuid])],-1)
printHtmlPart(22)
// The first server block gets part 23 and every later block gets part 24, which differ only in
// static markup.
if(true && (ttIdx == 0)) {
printHtmlPart(23)
}
else {
printHtmlPart(24)
}
printHtmlPart(25)
invokeTag('server_connection_status','almrp',63,['server':(ttServerInstance)],-1)
printHtmlPart(26)
invokeTag('get_host_name','almrp',64,['ipaddress':(ttServerInstance.ipAddress)],-1)
printHtmlPart(27)
createClosureForHtmlPart(28, 4)
invokeTag('link','g',67,['controller':("TTServer"),'action':("index"),'params':([uuid:"${ttServerInstance.uuid}"])],4)
printHtmlPart(29)
createClosureForHtmlPart(30, 4)
invokeTag('link','g',69,['controller':("TTServer"),'action':("schedule"),'params':([uuid:"${ttServerInstance.uuid}"])],4)
printHtmlPart(29)
createClosureForHtmlPart(31, 4)
// Each block links to importAllNow with this server's UUID, so the action applies to one server at
// a time.
invokeTag('link','g',71,['controller':("importSchedule"),'action':("importAllNow"),'params':([serverUuid:"${ttServerInstance.uuid}"])],4)
printHtmlPart(32)
expressionOut.print(ttServerInstance.uuid?.encodeAsHTML())
printHtmlPart(33)
// ttcounter is reset for each server and incremented once per importable; after the inner loop it
// tells whether the server had any rows.
invokeTag('set','g',86,['var':("ttcounter"),'value':(0)],-1)
printHtmlPart(34)
int ttImportIdx = 0
for( projectInstance in (serverImportables[ttServerUuid]) ) {
printHtmlPart(35)
invokeTag('set','g',88,['var':("ttcounter"),'value':(ttcounter+1)],-1)
printHtmlPart(35)
// A row is flagged as a duplicate only when its uuid is non-null and appears as a key in
// duplicateUuids.
invokeTag('set','g',89,['var':("ttIsDuplicateUuid"),'value':(projectInstance?.uuid != null && duplicateUuids.containsKey(projectInstance?.uuid))],-1)
printHtmlPart(35)
// Cells are greyed out unless the importable is both enabled and discovered; enabled true with
// discovered false yields "disabled-column-cell".
invokeTag('set','g',90,['var':("ttDisabledCellClass"),'value':(projectInstance?.enabled && projectInstance?.discovered ? "" : "disabled-column-cell")],-1)
printHtmlPart(35)
invokeTag('set','g',91,['var':("ttRowErrorClass"),'value':(ttIsDuplicateUuid ? "importschedule-row-with-error" : "")],-1)
printHtmlPart(36)
// Braces are stripped from the internalId before it is encoded, so an id of "{ab}" becomes "ab" in
// the markup.
expressionOut.print(projectInstance?.internalId?.replace('{', '')?.replace('}', '')?.encodeAsHTML())
printHtmlPart(37)
expressionOut.print(ttRowErrorClass)
printHtmlPart(38)
expressionOut.print(ttDisabledCellClass)
printHtmlPart(39)
expressionOut.print(projectInstance?.name?.encodeAsHTML())
printHtmlPart(40)
if(true && (ttIsDuplicateUuid)) {
printHtmlPart(41)
}
printHtmlPart(42)
// With a last import the name is printed inside markup that carries the last log file; otherwise
// the name is printed alone.
if(true && (projectInstance.lastImportInfo != null)) {
printHtmlPart(43)
expressionOut.print(projectInstance.lastImportInfo.logfile)
printHtmlPart(44)
expressionOut.print(fieldValue(bean:projectInstance, field:'name'))
printHtmlPart(45)
}
else {
printHtmlPart(46)
expressionOut.print(fieldValue(bean:projectInstance, field:'name'))
printHtmlPart(42)
}
printHtmlPart(47)
expressionOut.print(fieldValue(bean:projectInstance, field:'name'))
printHtmlPart(48)
expressionOut.print(ttDisabledCellClass)
printHtmlPart(39)
expressionOut.print(projectInstance?.lastImportDateSortString?.encodeAsHTML())
printHtmlPart(40)
// The last-import cell has three states: executing jobs link to their in-progress log when
// inProgressLogsMap has one, otherwise a part without a link; idle rows show a pass or fail image
// and a link to the last log.
if(true && (executingJobsList.contains(projectInstance.internalId))) {
printHtmlPart(46)
if(true && (inProgressLogsMap.containsKey(projectInstance.internalId))) {
printHtmlPart(49)
invokeTag('set','g',108,['var':("logfileName"),'value':(inProgressLogsMap.get(projectInstance.internalId))],-1)
printHtmlPart(49)
createClosureForHtmlPart(50, 7)
invokeTag('link','g',109,['controller':("logViewer"),'params':([logfile:logfileName])],7)
printHtmlPart(46)
}
else {
printHtmlPart(51)
}
printHtmlPart(42)
}
else {
printHtmlPart(46)
if(true && (projectInstance?.lastImportInfo != null)) {
printHtmlPart(49)
if(true && (projectInstance.lastImportInfo.succeeded)) {
printHtmlPart(52)
expressionOut.print(resource(dir:'images', file:'connection_passed.png'))
printHtmlPart(53)
}
else {
printHtmlPart(52)
expressionOut.print(resource(dir:'images', file:'connection_failed.png'))
printHtmlPart(53)
}
printHtmlPart(49)
invokeTag('set','g',123,['var':("logfileName"),'value':(projectInstance.lastImportInfo.logfile)],-1)
printHtmlPart(49)
// The link text is the long form of the last import date, and it points at the log file stored in
// logfileName just above.
createTagBody(7, {->
expressionOut.print(projectInstance?.lastImportDateLongString?.encodeAsHTML())
})
invokeTag('link','g',124,['controller':("logViewer"),'params':([logfile:logfileName])],7)
printHtmlPart(46)
}
else {
printHtmlPart(54)
}
printHtmlPart(42)
}
printHtmlPart(55)
expressionOut.print(ttDisabledCellClass)
printHtmlPart(39)
// The raw duration is printed before the formatted one, falling back to '0' when there is no last
// import or no duration.
expressionOut.print((projectInstance?.lastImportInfo?.duration == null ? '0': projectInstance.lastImportInfo.duration.toString()))
printHtmlPart(40)
if(true && (projectInstance?.lastImportInfo != null)) {
printHtmlPart(46)
invokeTag('format_duration','almrp',133,['duration':projectInstance.lastImportInfo.duration],-1)
printHtmlPart(42)
}
else {
printHtmlPart(56)
}
printHtmlPart(57)
expressionOut.print(ttDisabledCellClass)
printHtmlPart(39)
// The sort string is computed even for rows with no scheduled fire time, in which case null is
// passed to formatDateAsSortString.
expressionOut.print(SPImportable.formatDateAsSortString(triggerNextFireList.containsKey(projectInstance.internalId) ? triggerNextFireList.get(projectInstance.internalId) : null)?.encodeAsHTML())
printHtmlPart(40)
// The readable next-run time appears only for enabled importables that have a non-null entry in
// triggerNextFireList; all others get part 58.
if(true && (projectInstance.enabled && triggerNextFireList.get(projectInstance.internalId) != null)) {
printHtmlPart(46)
expressionOut.print(SPImportable.formatDateAsLongString(triggerNextFireList.get(projectInstance.internalId))?.encodeAsHTML())
printHtmlPart(42)
}
else {
printHtmlPart(58)
}
printHtmlPart(59)
expressionOut.print(ttDisabledCellClass)
printHtmlPart(40)
// Action cell: a running job shows a spinner whose element id is prefixed with "project"; an
// enabled, discovered row gets part 62; an undiscovered row gets part 64; an enabled-false but
// discovered row gets an empty cell.
if(true && (executingJobsList.contains(projectInstance.internalId))) {
printHtmlPart(60)
expressionOut.print('import-progress-spinner-project-' + projectInstance?.internalId?.encodeAsHTML())
printHtmlPart(61)
}
else {
printHtmlPart(46)
if(true && (projectInstance.enabled && projectInstance.discovered)) {
printHtmlPart(62)
expressionOut.print(projectInstance?.internalId?.encodeAsHTML())
printHtmlPart(63)
}
else {
if(true && (!projectInstance.discovered)) {
printHtmlPart(64)
expressionOut.print(projectInstance?.internalId?.encodeAsHTML())
printHtmlPart(65)
}
else {
printHtmlPart(46)
}
}
printHtmlPart(42)
}
printHtmlPart(66)
ttImportIdx++
}
printHtmlPart(34)
// A server with no importables gets a message that links to the same server's TTServer index page.
if(true && (ttcounter == 0)) {
printHtmlPart(67)
invokeTag('get_host_name','almrp',169,['ipaddress':(ttServerInstance.ipAddress)],-1)
printHtmlPart(68)
createClosureForHtmlPart(69, 5)
invokeTag('link','g',169,['controller':("TTServer"),'action':("index"),'params':([uuid:"${ttServerInstance.uuid}"])],5)
printHtmlPart(70)
}
printHtmlPart(71)
ttIdx++
}
printHtmlPart(72)
int scmIdx = 0
// Each SCM server block repeats the per-row logic above with its own variable names, controller
// SCMServer and the spinner prefix "mainline".
for( scmServerUuid in (scmServerUuids) ) {
printHtmlPart(21)
invokeTag('set','g',180,['var':("scmServerInstance"),'value':(productServers[scmServerUuid])],-1)
printHtmlPart(73)
invokeTag('server_connection_status','almrp',184,['server':(scmServerInstance)],-1)
printHtmlPart(74)
invokeTag('get_host_name','almrp',185,['ipaddress':(scmServerInstance.ipAddress)],-1)
printHtmlPart(27)
createClosureForHtmlPart(28, 4)
invokeTag('link','g',188,['controller':("SCMServer"),'action':("index"),'params':([uuid:"${scmServerInstance.uuid}"])],4)
printHtmlPart(29)
createClosureForHtmlPart(30, 4)
invokeTag('link','g',190,['controller':("SCMServer"),'action':("schedule"),'params':([uuid:"${scmServerInstance.uuid}"])],4)
printHtmlPart(29)
createClosureForHtmlPart(31, 4)
invokeTag('link','g',192,['controller':("importSchedule"),'action':("importAllNow"),'params':([serverUuid:"${scmServerInstance.uuid}"])],4)
printHtmlPart(32)
expressionOut.print(scmServerInstance.uuid?.encodeAsHTML())
printHtmlPart(75)
invokeTag('set','g',207,['var':("scmcounter"),'value':(0)],-1)
printHtmlPart(34)
int scmImportIdx = 0
for( mainlineInstance in (serverImportables[scmServerUuid]) ) {
printHtmlPart(35)
invokeTag('set','g',209,['var':("scmcounter"),'value':(scmcounter+1)],-1)
printHtmlPart(35)
invokeTag('set','g',210,['var':("scmIsDuplicateUuid"),'value':(mainlineInstance?.uuid != null && duplicateUuids.containsKey(mainlineInstance?.uuid))],-1)
printHtmlPart(35)
invokeTag('set','g',211,['var':("scmDisabledCellClass"),'value':(mainlineInstance.enabled && mainlineInstance.discovered ? "" : "disabled-column-cell")],-1)
printHtmlPart(35)
invokeTag('set','g',212,['var':("scmRowErrorClass"),'value':(scmIsDuplicateUuid ? "importschedule-row-with-error" : "")],-1)
printHtmlPart(36)
expressionOut.print(mainlineInstance?.internalId?.replace('{', '')?.replace('}', '')?.encodeAsHTML())
printHtmlPart(37)
expressionOut.print(scmRowErrorClass)
printHtmlPart(38)
expressionOut.print(scmDisabledCellClass)
printHtmlPart(39)
expressionOut.print(mainlineInstance?.name?.encodeAsHTML())
printHtmlPart(40)
if(true && (scmIsDuplicateUuid)) {
printHtmlPart(41)
}
printHtmlPart(42)
// The branch is chosen by the Groovy truth of lastImportInfo, so a null value takes the name-only
// path.
if(true && (mainlineInstance.lastImportInfo)) {
printHtmlPart(43)
expressionOut.print(mainlineInstance.lastImportInfo.logfile)
printHtmlPart(44)
expressionOut.print(fieldValue(bean:mainlineInstance, field:'name'))
printHtmlPart(45)
}
else {
printHtmlPart(46)
expressionOut.print(fieldValue(bean:mainlineInstance, field:'name'))
printHtmlPart(42)
}
printHtmlPart(76)
expressionOut.print(fieldValue(bean:mainlineInstance, field:'name'))
printHtmlPart(48)
expressionOut.print(scmDisabledCellClass)
printHtmlPart(39)
expressionOut.print(mainlineInstance?.lastImportDateSortString?.encodeAsHTML())
printHtmlPart(40)
if(true && (executingJobsList.contains(mainlineInstance.internalId))) {
printHtmlPart(46)
if(true && (inProgressLogsMap.containsKey(mainlineInstance.internalId))) {
printHtmlPart(49)
invokeTag('set','g',229,['var':("logfileName"),'value':(inProgressLogsMap.get(mainlineInstance.internalId))],-1)
printHtmlPart(49)
createClosureForHtmlPart(50, 7)
invokeTag('link','g',230,['controller':("logViewer"),'params':([logfile:logfileName])],7)
printHtmlPart(46)
}
else {
printHtmlPart(51)
}
printHtmlPart(42)
}
else {
printHtmlPart(46)
if(true && (mainlineInstance?.lastImportInfo != null)) {
printHtmlPart(49)
if(true && (mainlineInstance.lastImportInfo.succeeded)) {
printHtmlPart(52)
expressionOut.print(resource(dir:'images', file:'connection_passed.png'))
printHtmlPart(53)
}
else {
printHtmlPart(52)
expressionOut.print(resource(dir:'images', file:'connection_failed.png'))
printHtmlPart(53)
}
printHtmlPart(49)
invokeTag('set','g',244,['var':("logfileName"),'value':(mainlineInstance.lastImportInfo.logfile)],-1)
printHtmlPart(49)
createTagBody(7, {->
expressionOut.print(mainlineInstance?.lastImportDateLongString?.encodeAsHTML())
})
invokeTag('link','g',245,['controller':("logViewer"),'params':([logfile:logfileName])],7)
printHtmlPart(46)
}
else {
printHtmlPart(77)
}
printHtmlPart(42)
}
printHtmlPart(55)
expressionOut.print(scmDisabledCellClass)
printHtmlPart(39)
expressionOut.print((mainlineInstance?.lastImportInfo?.duration == null ? '0' :mainlineInstance.lastImportInfo.duration.toString ()))
printHtmlPart(40)
if(true && (mainlineInstance?.lastImportInfo != null)) {
printHtmlPart(46)
invokeTag('format_duration','almrp',254,['duration':(mainlineInstance.lastImportInfo.duration)],-1)
printHtmlPart(42)
}
else {
printHtmlPart(78)
}
printHtmlPart(57)
expressionOut.print(scmDisabledCellClass)
printHtmlPart(39)
expressionOut.print(SPImportable.formatDateAsSortString(triggerNextFireList.containsKey(mainlineInstance.internalId) ? triggerNextFireList.get(mainlineInstance.internalId) : null)?.encodeAsHTML())
printHtmlPart(40)
if(true && (mainlineInstance.enabled && triggerNextFireList.get(mainlineInstance.internalId) != null)) {
printHtmlPart(46)
expressionOut.print(SPImportable.formatDateAsLongString(triggerNextFireList.get(mainlineInstance.internalId))?.encodeAsHTML())
printHtmlPart(42)
}
else {
printHtmlPart(58)
}
printHtmlPart(59)
expressionOut.print(scmDisabledCellClass)
printHtmlPart(40)
if(true && (executingJobsList.contains(mainlineInstance.internalId))) {
printHtmlPart(60)
expressionOut.print('import-progress-spinner-mainline-' + mainlineInstance?.internalId?.encodeAsHTML())
printHtmlPart(61)
}
else {
printHtmlPart(46)
if(true && (mainlineInstance.enabled && mainlineInstance.discovered)) {
printHtmlPart(62)
expressionOut.print(mainlineInstance?.internalId?.encodeAsHTML())
printHtmlPart(63)
}
else {
if(true && (!mainlineInstance.discovered)) {
printHtmlPart(64)
expressionOut.print(mainlineInstance?.internalId?.encodeAsHTML())
printHtmlPart(65)
}
else {
printHtmlPart(46)
}
}
printHtmlPart(42)
}
printHtmlPart(66)
scmImportIdx++
}
printHtmlPart(34)
// An SCM server with no importables gets part 79, which unlike the block above carries no link.
if(true && (scmcounter == 0)) {
printHtmlPart(79)
}
printHtmlPart(80)
scmIdx++
}
printHtmlPart(81)
// A null or empty lServerUuid renders part 82 and skips the whole section below.
if(true && (lServerUuid == null || lServerUuid.length() <= 0)) {
printHtmlPart(82)
}
else {
printHtmlPart(21)
invokeTag('set','g',303,['var':("lsServerInstance"),'value':(productServers[lServerUuid])],-1)
printHtmlPart(21)
// Only the first importable is used; Groovy returns null for index 0 of an empty list, which leads
// to the LSConnection link branch further down.
invokeTag('set','g',304,['var':("lsDb"),'value':(serverImportables[lServerUuid][0])],-1)
printHtmlPart(21)
invokeTag('set','g',305,['var':("lsIsDuplicateUuid"),'value':(lsDb?.uuid != null && duplicateUuids.containsKey(lsDb?.uuid))],-1)
printHtmlPart(21)
invokeTag('set','g',306,['var':("lsRowErrorClass"),'value':(lsIsDuplicateUuid ? "importschedule-row-with-error" : "")],-1)
printHtmlPart(73)
invokeTag('server_connection_status','almrp',310,['server':(lsServerInstance)],-1)
printHtmlPart(83)
invokeTag('get_host_name','almrp',311,['ipaddress':(lsServerInstance.ipAddress)],-1)
printHtmlPart(27)
createClosureForHtmlPart(84, 4)
invokeTag('link','g',314,['controller':("LServer"),'action':("index")],4)
printHtmlPart(32)
expressionOut.print(lsServerInstance.uuid?.encodeAsHTML())
printHtmlPart(85)
// The column heading reads "Service" for an Oracle connection, compared case-insensitively, and
// "Database" for any other type or for no connection.
expressionOut.print(lsCxn != null && lsCxn.type?.toUpperCase() == "ORACLE" ? "Service" : "Database")
printHtmlPart(86)
if(true && (lsDb != null)) {
printHtmlPart(36)
expressionOut.print(lsDb?.internalId?.replace('{', '')?.replace('}', '')?.encodeAsHTML())
printHtmlPart(37)
expressionOut.print(lsRowErrorClass)
printHtmlPart(87)
// The displayed database name is "LSServer.db" for a SQLite connection, an empty string when lsCxn
// is null, and the connection's dbname otherwise.
invokeTag('set','g',331,['var':("lsDbDisplayName"),'value':(lsCxn?.isSQLite() ? "LSServer.db" : (lsCxn == null ? "" : lsCxn?.dbname))],-1)
printHtmlPart(88)
expressionOut.print(lsDbDisplayName)
printHtmlPart(40)
if(true && (lsIsDuplicateUuid)) {
printHtmlPart(41)
}
printHtmlPart(42)
if(true && (lsDb.lastImportInfo)) {
printHtmlPart(43)
expressionOut.print(lsDb.lastImportInfo.logfile)
printHtmlPart(44)
expressionOut.print(lsDbDisplayName)
printHtmlPart(45)
}
else {
printHtmlPart(46)
expressionOut.print(lsDbDisplayName)
printHtmlPart(42)
}
printHtmlPart(89)
expressionOut.print(lsDb?.lastImportDateSortString?.encodeAsHTML())
printHtmlPart(40)
if(true && (executingJobsList.contains(lsDb.internalId))) {
printHtmlPart(46)
if(true && (inProgressLogsMap.containsKey(lsDb.internalId))) {
printHtmlPart(49)
invokeTag('set','g',346,['var':("logfileName"),'value':(inProgressLogsMap.get(lsDb.internalId))],-1)
printHtmlPart(49)
createClosureForHtmlPart(50, 7)
invokeTag('link','g',347,['controller':("logViewer"),'params':([logfile:logfileName])],7)
printHtmlPart(46)
}
else {
printHtmlPart(51)
}
printHtmlPart(42)
}
else {
printHtmlPart(46)
if(true && (lsDb != null)) {
printHtmlPart(90)
if(true && (lsDb.lastImportInfo != null)) {
printHtmlPart(91)
if(true && (lsDb.lastImportInfo.succeeded)) {
printHtmlPart(92)
expressionOut.print(resource(dir:'images', file:'connection_passed.png'))
printHtmlPart(93)
}
else {
printHtmlPart(92)
expressionOut.print(resource(dir:'images', file:'connection_failed.png'))
printHtmlPart(93)
}
printHtmlPart(91)
invokeTag('set','g',362,['var':("logfileName"),'value':(lsDb.lastImportInfo.logfile)],-1)
printHtmlPart(91)
createTagBody(8, {->
expressionOut.print(lsDb?.lastImportDateLongString?.encodeAsHTML())
})
invokeTag('link','g',363,['controller':("logViewer"),'params':([logfile:logfileName])],8)
printHtmlPart(90)
}
else {
printHtmlPart(94)
}
printHtmlPart(46)
}
else {
printHtmlPart(95)
}
printHtmlPart(42)
}
printHtmlPart(96)
expressionOut.print((lsDb?.lastImportInfo?.duration == null ? '0' :lsDb.lastImportInfo.duration.toString ()))
printHtmlPart(40)
if(true && (lsDb.lastImportInfo != null)) {
printHtmlPart(46)
invokeTag('format_duration','almrp',376,['duration':(lsDb.lastImportInfo.duration)],-1)
printHtmlPart(42)
}
else {
printHtmlPart(97)
}
printHtmlPart(98)
// This row always prints NO_DATE_SORT_KEY for the next-run sort value, because no trigger time is
// looked up for it.
expressionOut.print(SPImportable.NO_DATE_SORT_KEY)
printHtmlPart(99)
if(true && (executingJobsList.contains(lsDb.internalId))) {
printHtmlPart(60)
expressionOut.print('import-progress-spinner-ls-' + lsDb?.internalId?.encodeAsHTML())
printHtmlPart(61)
}
else {
// Unlike the other rows, the action part here is chosen without checking enabled or discovered.
printHtmlPart(100)
expressionOut.print(lsDb?.internalId?.encodeAsHTML())
printHtmlPart(101)
}
printHtmlPart(66)
}
else {
// Reached when the server has no first importable; the message links to the LSConnection index
// page.
printHtmlPart(102)
createClosureForHtmlPart(69, 5)
invokeTag('link','g',399,['controller':("LSConnection"),'action':("index")],5)
printHtmlPart(70)
}
printHtmlPart(71)
}
printHtmlPart(103)
invokeTag('about_almrp_dialog','almrp',416,[:],-1)
printHtmlPart(104)
})
invokeTag('form','g',418,['controller':("importSchedule")],2)
printHtmlPart(13)
})
invokeTag('captureBody','sitemesh',419,[:],1)
printHtmlPart(105)
}
/**
 * Points the page's JSP tag registry at the shared static map.
 */
protected void init() {
this.jspTags = JSP_TAGS
}
public static final Map JSP_TAGS = new HashMap()
public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
public static final long LAST_MODIFIED = 1738852501435L
/**
 * All codecs are 'none', so expression output is not escaped automatically; values are
 * HTML-encoded only where encodeAsHTML is called on them.
 */
public static final String EXPRESSION_CODEC = 'none'
public static final String STATIC_CODEC = 'none'
public static final String OUT_CODEC = 'none'
public static final String TAGLIB_CODEC = 'none'
}
