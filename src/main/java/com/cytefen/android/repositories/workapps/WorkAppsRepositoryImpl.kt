package com.cytefen.android.repositories.workapps

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData

fun PortfolioProjectsData.PortfolioProjects.toPortfolioProjectsWrapper(): WorkAppsRepository.PortfolioProjectsWrapper {
    // map keeps the order of projects as received, and nextToken is passed on unchanged for the
    // next page request.
    val projects = projects.map { project -> project.toPortfolioProjectItem() }
    return WorkAppsRepository.PortfolioProjectsWrapper(
        nextToken = this.nextToken,
        projects = projects
    )
}

fun PortfolioProjectsData.PortfolioProject.toPortfolioProjectItem(): WorkAppsRepository.PortfolioProjectItem {
    return WorkAppsRepository.PortfolioProjectItem(
        id = this.appId,
        createdDate = this.createdDate,
        projectType = this.projectType,
        ownerDisplayName = this.ownerDisplayName,
        ownerImageUrl = this.ownerImageUrl,
        ownerImageId = this.ownerImageId,
        ownerEmail = this.ownerEmail,
        name = this.name
    )
}
