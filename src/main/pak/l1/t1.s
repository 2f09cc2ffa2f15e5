8gate = gate + 1
O13,4
