<items>{ for $o in /orders/order return </items>
