/* Connection page: the import service fields follow their check box. */
$(function () {
    function follow() {
        $('#lsSiPort, #lsSiPassword').prop('disabled', !$('#lsUseSi').prop('checked'));
    }
    $('#lsUseSi').change(follow);
    follow();
});
