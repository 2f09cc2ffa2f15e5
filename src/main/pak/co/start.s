M/l1.pak
6/l1.s
