/* Stand-in for the jQuery plugin touchPunch: the plain controls stay as they are. */
$.fn.touchPunch = function () { return this; };
