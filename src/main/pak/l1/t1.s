8gate = gate + 1
O13,0
V
