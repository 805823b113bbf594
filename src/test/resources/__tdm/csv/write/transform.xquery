for $o in /orders/order
return <item><id>{string($o/id)}</id><name>{string($o/name)}</name></item>
