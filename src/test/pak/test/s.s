7r,0
9lvl=1,Hit
8r = r + 100
hit:
9lvl>5
8r = r + 10
a
8r = r + 1
:END
8r = r + 1000
End:
