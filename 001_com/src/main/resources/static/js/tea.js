/* Stand-in for the TEA script: the pages call nothing of it. */
