<items>{for $o in /orders/order return <item>{string($o/name)}</item>}</items>,
<names>{for $c in /customers/customer return <name>{upper-case($c)}</name>}</names>
