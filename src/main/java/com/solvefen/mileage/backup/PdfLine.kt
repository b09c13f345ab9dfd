package com.solvefen.mileage.backup

/** A line of text in a PDF report together with its style. */
data class PdfLine(
    val text: String,
    val style: PdfStyle = PdfStyle.BODY,
)
