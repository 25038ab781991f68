/* Import schedule page script: the page works with its plain form controls. */
