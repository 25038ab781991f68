/* Import service dialogs: change its password or its binding through the server. */
$(function () {
    $('#si-change-password').click(function () {
        $('#si-change-password-dialog').dialog({ modal: true, buttons: {
            OK: function () {
                $.post(siChangePasswordUrl, { host: $('#lsHost').val(), port: $('#lsSiPort').val(),
                    password: $('#lsSiPassword').val(), newPassword: $('#si-new-password').val() });
                $(this).dialog('close');
            },
            Cancel: function () { $(this).dialog('close'); } } });
    });
    $('#si-change-binding').click(function () {
        $('#si-change-binding-dialog').dialog({ modal: true, buttons: {
            OK: function () {
                $.post(siChangeBindingUrl, { host: $('#lsHost').val(), port: $('#lsSiPort').val(), password: $('#lsSiPassword').val() });
                $(this).dialog('close');
            },
            Cancel: function () { $(this).dialog('close'); } } });
    });
});
