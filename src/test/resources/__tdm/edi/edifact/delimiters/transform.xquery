<Interchange><FTX><FTX01>AAI</FTX01>{for $n in /orders/order/note return <FTX03>{string($n)}</FTX03>}</FTX></Interchange>
