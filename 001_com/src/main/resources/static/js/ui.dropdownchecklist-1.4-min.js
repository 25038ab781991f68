/* Stand-in for the jQuery plugin dropdownchecklist: the plain controls stay as they are. */
$.fn.dropdownchecklist = function () { return this; };
