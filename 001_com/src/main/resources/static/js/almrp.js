/* Shared page behaviour: keeps the session alive while a page is open and opens the about dialog. */
$(function () {
    if (typeof keepaliveUrl !== 'undefined') {
        setInterval(function () { $.get(keepaliveUrl); }, 5 * 60 * 1000);
    }
    $('.header-version').click(function () { $('#about-almrp-dialog').dialog({ modal: true, width: 360 }); });
});
