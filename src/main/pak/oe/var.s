7lvl,1
7gate,0
