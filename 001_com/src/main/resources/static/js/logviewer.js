/* Log viewer: shows the end of the log; the refresh box reloads the page with refresh on or off. */
$(function () {
    var results = $('#log-results');
    results.scrollTop(results.prop('scrollHeight'));
    $('#refresh').prop('checked', bRefresh).change(function () {
        location.search = '?logfile=' + encodeURIComponent($('#logfile').text()) + '&refresh=' + this.checked;
    });
});
