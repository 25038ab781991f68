/* Stand-in for the class helper script: the pages call nothing of it. */
