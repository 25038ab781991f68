/* Import service dialogs: change its password or its binding through the server, then show its answer. */
$(function () {
    function fields() {
        return { host: $('#lsHost, #siHost').val(), port: $('#lsSiPort, #siPort').val(), password: $('#lsSiPassword, #siPassword').val() };
    }
    $('#si-change-password').click(function () {
        $('#si-change-password-dialog').dialog({ modal: true, buttons: {
            OK: function () {
                var newPassword = $('#si-new-password').val();
                $.post(siChangePasswordUrl, $.extend(fields(), { newPassword: newPassword }), function (answer) {
                    if (answer.errorCode === 0) { $('#lsSiPassword, #siPassword').val(newPassword); }
                    alert(answer.message);
                });
                $(this).dialog('close');
            },
            Cancel: function () { $(this).dialog('close'); } } });
    });
    $('#si-change-binding').click(function () {
        $('#si-change-binding-dialog').dialog({ modal: true, buttons: {
            OK: function () {
                $.post(siChangeBindingUrl, fields(), function (answer) { alert(answer.message); });
                $(this).dialog('close');
            },
            Cancel: function () { $(this).dialog('close'); } } });
    });
});
