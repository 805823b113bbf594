<items>{
  for $o in /orders/order
  return <item id="{$o/id}">{namespace-uri-from-QName(resolve-QName(string($o/name), $o))}</item>
}</items>
